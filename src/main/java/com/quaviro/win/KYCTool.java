/*
 * Starts an identity-verification flow through the SNS mobile SDK and reports the outcome to
 * Unity. InitKYC first builds the handler lambdas. Then, on the UI thread, it builds the SDK with
 * the given access token and handlers and launches it. Most handlers only log. The complete
 * handler and the launch failure path send KYCFinish to the GameMain object, with "1" when
 * verification reached a finished state and "0" otherwise.
 */
package com.quaviro.win;

import android.util.Log;

import com.ixrevan.sns.core.SNSActionResult;
import com.ixrevan.sns.core.SNSMobileSDK;
import com.ixrevan.sns.core.data.listener.SNSActionResultHandler;
import com.ixrevan.sns.core.data.listener.SNSCompleteHandler;
import com.ixrevan.sns.core.data.listener.SNSErrorHandler;
import com.ixrevan.sns.core.data.listener.SNSEvent;
import com.ixrevan.sns.core.data.listener.SNSEventHandler;
import com.ixrevan.sns.core.data.listener.SNSStateChangedHandler;
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler;
import com.ixrevan.sns.core.data.model.SNSCompletionResult;
import com.ixrevan.sns.core.data.model.SNSException;
import com.ixrevan.sns.core.data.model.SNSSDKState;
import com.unity3d.player.UnityPlayer;

public class KYCTool {
    /**
     * debug is compared with equals, so it must not be null; any value other than "1" leaves debug
     * mode off.
     */
    public static void InitKYC(String debug,String token){

        SNSErrorHandler onError = (SNSException e) -> {
            Log.d(AppApplication.TAG,"KYC 失败：" + e);
        };
        // Only logs the new state; the first matching type wins, and states not listed here are
        // ignored.
        SNSStateChangedHandler onStateChanged = (SNSSDKState oldState, SNSSDKState newState) -> {
            if (newState instanceof SNSSDKState.Ready) {
                Log.d(AppApplication.TAG,"KYC 准备完成");
            } else if (newState instanceof SNSSDKState.Failed.Unauthorized) {
                Log.d(AppApplication.TAG,"KYC 授权失败");
            } else if (newState instanceof SNSSDKState.Failed.Unknown) {
                Log.d(AppApplication.TAG,"KYC 未知错误");
            } else if (newState instanceof SNSSDKState.Initial) {
                Log.d(AppApplication.TAG,"KYC 初始化完成");
            } else if (newState instanceof SNSSDKState.Incomplete) {
                Log.d(AppApplication.TAG,"KYC 验证完成");
            } else if (newState instanceof SNSSDKState.Pending) {
                Log.d(AppApplication.TAG,"KYC 正在验证");

            } else if (newState instanceof SNSSDKState.FinallyRejected) {
                Log.d(AppApplication.TAG,"KYC 拒绝验证");

            } else if (newState instanceof SNSSDKState.TemporarilyDeclined) {
                Log.d(AppApplication.TAG,"KYC 拒绝部分验证");

            } else if (newState instanceof SNSSDKState.Approved) {
                Log.d(AppApplication.TAG,"KYC 申请权限");

            }
        };
        // What Unity receives depends only on finalState, not on result. For example, a
        // SuccessTermination that ends in FinallyRejected still sends "0", while Pending, Approved
        // or ActionCompleted send "1".
        SNSCompleteHandler onComplete = (SNSCompletionResult result, SNSSDKState finalState) -> {
            if (result instanceof SNSCompletionResult.SuccessTermination) {
                Log.d(AppApplication.TAG,"KYC 成功");

            } else if (result instanceof SNSCompletionResult.AbnormalTermination) {
                Log.d(AppApplication.TAG,"KYC 终止验证");
            }
            // you may also check the final state of the SDK, for example:
            if (finalState instanceof SNSSDKState.Pending || finalState instanceof SNSSDKState.Approved || finalState instanceof SNSSDKState.ActionCompleted){
                Log.d(AppApplication.TAG,"KYC 已经完成");
                UnityPlayer.UnitySendMessage("GameMain","KYCFinish","1");
            } else {
                Log.d(AppApplication.TAG,"KYC 没有完成");
                UnityPlayer.UnitySendMessage("GameMain","KYCFinish","0");
            }
        };
        // Every action result tells the SDK to continue, so the page never intercepts an action.
        SNSActionResultHandler onActionResult = (actionId, services, providerParams, mobileSDKLink) -> {
            return SNSActionResult.Continue;
        };
        SNSEventHandler onEvent = (SNSEvent event) -> {
            if (event instanceof SNSEvent.SNSEventStepInitiated) {
                Log.d(AppApplication.TAG,"KYC 完成初始化");
            } else if (event instanceof SNSEvent.SNSEventStepCompleted) {
                Log.d(AppApplication.TAG,"KYC 完成验证");
            }
        };
        TokenExpirationHandler onTokenExpiration = () -> {
            return "";
        };
        // The SDK is built and launched on the main thread, with MainActivity.shared() as its
        // context.
        MainActivity.shared().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SNSMobileSDK snsMobileSDK = new SNSMobileSDK.Builder(MainActivity.shared())
                            .withAccessToken(token, onTokenExpiration)
                            .withDebug(debug.equals("1"))
                            .withCompleteHandler(onComplete)
                            .withErrorHandler(onError)
                            .withStateChangedHandler(onStateChanged)
                            .withActionResultHandler(onActionResult)
                            .withEventHandler(onEvent)
                            .build();
                    snsMobileSDK.launch();
                }catch (Exception e){
                    // A failure while building or launching is reported to Unity as "0", the same
                    // message an unfinished verification sends, so the game handles both through
                    // KYCFinish.
                    Log.d(AppApplication.TAG,"KYC 失败了：" + e.getMessage());
                    UnityPlayer.UnitySendMessage("GameMain","KYCFinish","0");
                }
            }
        });
    }
}
