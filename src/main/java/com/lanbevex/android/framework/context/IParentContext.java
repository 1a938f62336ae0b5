/*
 * Contract for a screen that owns a ParentHandler and sends it messages. The UI and normal
 * variants take either a bare action code, a code with a text, or a complete Message.
 */
package com.lanbevex.android.framework.context;

import android.content.Context;
import android.os.Message;

import com.lanbevex.android.framework.handler.ParentHandler;

/**
 * 
 * 功能描述：父上下文，用于统一处理阻塞线程与非阻塞线程间的消息发送
 * 
 */
public interface IParentContext {

    Context getParentContext();

    ParentHandler getParentHandler();

    /**
     * 功能描述：处理ui消息
     *
     * @param msg
     */
    void handleUIMessage(Message msg);

    /**
     * 处理ui消息或普通消息
     *
     * @param msg
     */
    void handleNormalMessage(Message msg);

    void sendMessage(int action);

    void sendMessage(int action, String content);

    void sendMessage(Message msg);

    void sendUIMessage(int action);

    void sendUIMessage(int action, String content);

    void sendUIMessage(Message msg);
}
