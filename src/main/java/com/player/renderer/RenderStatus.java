package com.player.renderer;

/**
 * Plain enum, so reordering the constants changes their ordinal values.
 */
public enum RenderStatus
{
	/**
	 * 渲染器启动
	 */
	START,
	/**
	 * 视频渲染结束
	 */
	END_OF_STREAM,
	/**
	 * 视频数据被渲染
	 */
	RELEASE_FOR_RENDER,
	/**
	 * 主动结束渲染
	 */
	CANCEL,
	/**
	 * 渲染节点通行证
	 */
	OK,
	/**
	 * 碰到异常
	 */
	HAVE_EXCEPTION;
}
