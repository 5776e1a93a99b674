/*
 * One callback that takes a message type and JSON text and answers a string.
 */
package com.quaviro.webview;

/**
 * C#调用的接口，由游戏的C#实现，通过HFiveGameTool.RegisterInterface传入
 */
public interface IHFiveCSharp {
    String OnJavaMessage(int msgType, String json);
}
