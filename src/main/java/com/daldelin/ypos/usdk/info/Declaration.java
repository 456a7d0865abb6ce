package com.daldelin.ypos.usdk.info;

import java.io.Serializable;

/**
 * Holds a title, a declared name and an optional input message. The two-argument constructor
 * leaves inputMessage null, which toString prints as "null".
 */
public class Declaration implements Serializable {

    /**
     * Keeping this fixed lets instances serialized before a field change still be read. Changing
     * it makes those older streams fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String title;
    private String declareName;
    private String inputMessage;//输入信息

    public Declaration(String title, String declareName) {
        this.title = title;
        this.declareName = declareName;
    }

    public Declaration(String title, String declareName, String inputMessage) {
        this.title = title;
        this.declareName = declareName;
        this.inputMessage = inputMessage;
    }

    /**
     * 获取declareName
     *
     * @return the declareName
     */
    public String getDeclareName() {
        return declareName;
    }

    /**
     * 获取inputMessage
     *
     * @return the inputMessage
     */
    public String getInputMessage() {
        return inputMessage;
    }

    /**
     * 获取title
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置declareName
     *
     * @param declareName the declareName to set
     */
    public void setDeclareName(String declareName) {
        this.declareName = declareName;
    }

    /**
     * 设置inputMessage
     *
     * @param inputMessage the inputMessage to set
     */
    public void setInputMessage(String inputMessage) {
        this.inputMessage = inputMessage;
    }

    /**
     * 设置title
     *
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Declaration [title=" + title + ", declareName=" + declareName + ", inputMessage=" + inputMessage + "]";
    }
}
