/*
 * Runnable that blocks on ContentLoader.fetchContent for the URL and then passes the body text, or
 * null on failure, to the callback on the thread that runs it.
 */
package com.player.callback;

final class ContentFetchTask implements Runnable {

    final String url;
    final ContentLoader.ContentCallback callback;

    ContentFetchTask(String url, ContentLoader.ContentCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        String result = ContentLoader.fetchContent(url);
        callback.onContentLoaded(result);
    }
}
