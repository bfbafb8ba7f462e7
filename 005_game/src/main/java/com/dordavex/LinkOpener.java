package com.game;

/**
 * Runs on its own thread because `platformRequest` may block. The midlet quits whether or not the
 * request succeeds.
 */
final class LinkOpener extends Thread{
    private final String url;

    LinkOpener(String url) {
        this.url = url;
    }

    public final void run(){
        try{
            GameScreen.midlet2.platformRequest(this.url);
            GameScreen.midlet2.quit();
            return;
        }
        catch(Exception e){
            GameScreen.midlet2.quit();
            return;
        }
    }
}
