/*
 * Routes messages between the native side and the web game. CSharpMessage parses a JSON payload
 * and branches on its msgType. For OpenGame, ChargeFinish and PlayAdsFinish it shows the web view
 * at the payload's url and stores the payload, tagged with msgType, in JSBridge.Login_Data_JSON
 * for the page to fetch later. For AdsStatus it pushes the payload straight to the page.
 * JavaMessage goes the other way through the IHFiveCSharp set by RegisterInterface, so that must
 * be called first.
 */
package com.quaviro.webview;

import org.json.JSONException;
import org.json.JSONObject;

public class HFiveGameTool
{
	/**
	 * Shared by every JavaMessage call; it stays null until RegisterInterface runs.
	 */
	public static IHFiveCSharp sharp;
	public static void RegisterInterface(IHFiveCSharp sharp)
	{
		HFiveGameTool.sharp = sharp;
	}

	public static void CSharpMessage(int msgType, String jsonStr)
	{
		if (msgType == HFiveMessageType.OpenGame)
		{
			try
			{
				JSONObject jsObj = new JSONObject(jsonStr);
				// Only OpenGame keeps the url in UnityBridge.url; the other branches show their
				// url without storing it.
				UnityBridge.url = jsObj.getString("url");
				UnityBridge.ShowWebView(UnityBridge.url);
				jsObj.put("msgType", msgType);
				JSBridge.Login_Data_JSON = jsObj.toString();
			}
			catch (JSONException e)
			{
				// If the JSON is malformed or has no url, getString throws before anything is
				// shown or stored, so only the stack trace results.
				e.printStackTrace();
			}
		}
		else if (msgType == HFiveMessageType.ChargeFinish)
		{
			try
			{
				JSONObject jsObj = new JSONObject(jsonStr);
				UnityBridge.ShowWebView(jsObj.getString("url"));
				jsObj.put("msgType", msgType);
				JSBridge.Login_Data_JSON = jsObj.toString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else if (msgType == HFiveMessageType.PlayAdsFinish)
		{
			try
			{
				JSONObject jsObj = new JSONObject(jsonStr);
				UnityBridge.ShowWebView(jsObj.getString("url"));
				jsObj.put("msgType", msgType);
				JSBridge.Login_Data_JSON = jsObj.toString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else if (msgType == HFiveMessageType.AdsStatus)
		{
			try
			{
				// No web view is opened here; the tagged payload goes to the page at once through
				// OnUnityMsg instead of waiting in Login_Data_JSON.
				JSONObject jsObj = new JSONObject(jsonStr);

				jsObj.put("msgType", msgType);
				JSBridge.SendMessage2JS(jsObj.toString());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	public static String JavaMessage(int msgType,String jsonStr){
		return HFiveGameTool.sharp.OnJavaMessage(msgType,jsonStr);
	}
}
