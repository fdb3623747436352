// Stand-in for the speech service's ServerInfo: where the recognition server is and which of its
// apps serve speech and status. The stand-in's Recognizer hands speech on to the platform's
// SpeechRecognizer, which needs no server, so these values are only kept.
package jp.dalrerex.ahclab.speechkit;

/**
 * Address of the recognition server.
 */
public class ServerInfo {
    private String addr;
    private int port;
    private String appSpeech;
    private String appStatus;

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setAppSpeech(String appSpeech) {
        this.appSpeech = appSpeech;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }
}
