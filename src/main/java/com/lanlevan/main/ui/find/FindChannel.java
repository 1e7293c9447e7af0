/*
 * Names of feed kinds; the fragments pass a constant's name() string to the collection request.
 */
package com.lanlevan.main.ui.find;

public enum FindChannel {
	hot,
	recommend,
	uploadtime
}
