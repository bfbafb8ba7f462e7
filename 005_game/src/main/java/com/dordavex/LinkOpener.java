/*
 * Runs on its own thread to pass the stored URL to the MIDlet's platformRequest, then quits the
 * MIDlet whether or not that request threw.
 */
package com.dordavex;

final class LinkOpener extends Thread{
    private final String url;

    LinkOpener(String url) {
        this.url = url;
    }

    public final void run(){
        try{
            GameCanvasScreen.midlet.platformRequest(this.url);
            GameCanvasScreen.midlet.quit();
            return;
        }
        catch(Exception e){
            GameCanvasScreen.midlet.quit();
            return;
        }
    }
}
