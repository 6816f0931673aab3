// Stand-in for the Yuntongxun IM/VoIP SDK class ECMessage (the real SDK is not served): one IM message. The
// sender fills type, to, body and user data; ECCloud fills from (getForm), the session (the chat it belongs
// to: the peer, or the group) and the direction.
package com.yuntongxun.ecsdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

public class ECMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Type {
        TXT, IMAGE, VOICE, RICH_TEXT
    }

    public enum Direction {
        SEND, RECEIVE
    }

    private final Type type;
    private String msgId;
    private Direction direction = Direction.SEND;
    private String form;
    private String to;
    private String sessionId;
    private String userData;
    private ECMessageBody body;

    private ECMessage(Type type) {
        this.type = type;
    }

    public static ECMessage createECMessage(Type type) {
        ECMessage message = new ECMessage(type);
        message.msgId = UUID.randomUUID().toString();
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public Direction getDirection() {
        return direction;
    }

    void setDirection(Direction direction) {
        this.direction = direction;
    }

    /** The sender's account. */
    public String getForm() {
        return form;
    }

    void setForm(String form) {
        this.form = form;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSessionId() {
        return sessionId;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }

    /** A deep copy, so that the sender's and each receiver's message don't share state. */
    ECMessage copy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (ECMessage) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("copy message " + msgId, e);
        }
    }
}
