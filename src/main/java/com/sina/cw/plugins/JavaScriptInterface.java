package com.sina.cw.plugins;

public class JavaScriptInterface
{
    public Callback mCallback;

    // 类加载时调用一次 getHTML，此时没有回调，不产生效果
    static
    {
        // No callback is set yet, so this call has no effect.
        new JavaScriptInterface().getHTML("");
    }

    public void getHTML(String html)
    {
        // With no callback set, the HTML is dropped without notice.
        if(mCallback != null)
            mCallback.getHtml(html);
    }
    
    public void setCallback(Callback callback)
    {
        mCallback =  callback;
    }
    
    public interface Callback
    {
        public void getHtml(String html);
    }
}
