package com.iflytek.ui.config;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.msc.util.MscUtils;
import com.iflytek.msc.util.DebugLog;
import com.iflytek.resource.ResourceStrings;
import com.iflytek.speech.SpeechSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 集中管理UI相关配置与资源
 */
public class UiConfig {
	private static String versionKey = "version";
	// action url
	private static String adLinksKey = "adlinks";
	private static String adLinkKey = "link";
	// tts texts
	private static String textListKey = "lstexts";
	private static String textKey = "text";
	// animation resource
	private static String animationKey = "animation";
	private static String animationLinkKey = "link";
	// config version
	private String version = "0.0";
	// action url
	private ArrayList<String> adLinks = new ArrayList<String>();
	// tts data
	private String[] texts = null;
	// animation resource
	private AnimationResource animation = null;
	
	private Context context = null;
	
	public UiConfig(Context context){
		this.context = context;
		resetVersion();
		
	}
	
	
	// 解析config文本，加载资源
	public UiConfig(byte[] byteConfig){
		if(byteConfig!=null)
			parse(byteConfig);
		else
			resetVersion();
	}
	
	private void parse(byte[] byteConfig){
		try {
			// Layout: a four-byte length, then that many bytes of UTF-8 JSON, then raw animation
			// bytes up to the end of the array.
			int headLen = MscUtils.readInt(byteConfig, 0);
			String strConfig = new String(byteConfig,4,headLen,"utf-8");
			DebugLog.log("json length = "+headLen+"Str = "+strConfig);
			JSONTokener jsonParser = new JSONTokener(strConfig); 
			JSONObject jsonObj =new JSONObject(jsonParser);
			// A missing version throws, and the catch resets the version to 0.0, but any links or
			// texts read before the failure remain.
			version = jsonObj.getString(versionKey);
			// action url
			if(jsonObj.has(adLinksKey)){
				JSONArray jsonArr = jsonObj.getJSONArray(adLinksKey);
				for(int i=0;i<jsonArr.length();i++){
					JSONObject linkObj = jsonArr.getJSONObject(i);
					String link = linkObj.getString(adLinkKey);
					adLinks.add(link);
				}
			}
			
			// tts texts
			if(jsonObj.has(textListKey)){
				JSONArray jsonArr = jsonObj.getJSONArray(textListKey);
				// Kept only once every entry is read, so a bad entry leaves the defaults.
				String[] list = new String[jsonArr.length()];
				for(int i=0;i<jsonArr.length();i++){
					JSONObject textObj = jsonArr.getJSONObject(i);
					String text = textObj.getString(textKey);
					list[i] = text;
				}
				texts = list;
			}
			
			// animation
			if(jsonObj.has(animationKey)){
				JSONObject animationObj = jsonObj.getJSONObject(animationKey);
				String link = animationObj.getString(animationLinkKey);
				// The animation takes every byte after the JSON; if the header length is larger
				// than the data, this size is negative and the catch resets the version.
				byte[] animationData = new byte[byteConfig.length-headLen-4];
				System.arraycopy(byteConfig, headLen+4, animationData, 0, animationData.length);
				animation = new AnimationResource(link,animationData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.log(e.toString());
			resetVersion();
		}
	}
	
	private void resetVersion(){
		version = "0.0";
	}

	public String getVersion() {
		return version;
	}
	
	/**
	 * 
	 * @Title: getTexts
	 * @Description: 以数组形式提供TTS合成文本
	 */
	public String[] getTexts(int type) {
		// A config with no texts, or an empty text list, falls back to the default texts for the
		// given type.
		if(texts!=null && texts.length>0){
			return texts;
		}
		return ResourceStrings.getDefaultTexts(type);
	}
	
	/**
	 * 
	 * @Title: getAnimation
	 * @Description: 返回动画数据
	 */
	public AnimationResource getAnimation(){
		return animation;
	}
	
	/**
	 * 
	 * @Title: hasAnimation
	 * @Description: 是否存在动画数据
	 * @return 若有数据返回 true，否则 false
	 */
	public boolean hasAnimation(){
		return (animation != null && animation.hasData());
	}
	
	/**
	 * 
	 * @Title: getRandomAdLink
	 * @Description: 随机返回其中一个广告 URL
	 * @return 返回广告URL地址
	 */
	public String getRandomAdLink() {
		String link;
		if (adLinks!=null && adLinks.size()>0)
			link = adLinks.get(MscUtils.randomInt(0, adLinks.size()));
		else 
			link = ResourceStrings.getDefaultAdLink(0);
		
		// Extra URL parameters are added to both configured and default links.
		if(!TextUtils.isEmpty(SpeechSettings.getUrlParams())){
			return MscUtils.appendParam(link, SpeechSettings.getUrlParams(), false);
		}
        
		return link;
	}
}
