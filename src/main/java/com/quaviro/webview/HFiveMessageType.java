/*
 * Integer codes shared by the bridge. The 1xx codes select a branch in
 * HFiveGameTool.CSharpMessage; the 2xx codes, by their comments, name requests that the page
 * starts.
 */
package com.quaviro.webview;

public class HFiveMessageType {
    public static final int OpenGame = 100; //打开游戏界面
    public static final int ChargeFinish = 101; //充值成功
    public static final int PlayAdsFinish = 102; //观看完成
    public static final int AdsStatus = 103; //ads状态

    public static final int PlayAds = 201; //js主动调用观看广告
    public static final int CloseGame = 202;
    public static final int StartCharge = 203;
    public static final int ThinkingEvent = 204; //事件埋点
    public static final int QueryAdsStatus = 205; //查询广告数据


}
