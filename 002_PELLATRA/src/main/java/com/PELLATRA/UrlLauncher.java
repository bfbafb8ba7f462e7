/*
 * Runnable that releases the key state, asks the MIDlet platform to open a URL, and then calls
 * releaseRequest whether or not the request throws.
 */
package com.PELLATRA;

final class UrlLauncher implements Runnable{
    UrlLauncher(String url){
        this.url = url;
    }

    public final void run(){
        try{
            GameBase.canvas.onKeyUp();
            GameView.midlet.platformRequest(url);
            GameView.midlet.releaseRequest();
        }catch(Exception e){
            GameView.midlet.releaseRequest();
        }
    }

    private final String url;
}
