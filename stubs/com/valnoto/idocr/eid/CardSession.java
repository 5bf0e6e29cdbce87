// Stand-in for the eID reader's authenticated-read session (vendor protocol): the server's
// reply that opened it.
package com.valnoto.idocr.eid;

public class CardSession {
    private final String reply;

    public CardSession(String reply) {
        this.reply = reply;
    }

    @Override
    public String toString() {
        return reply;
    }
}
