package org.apache.cordova.weibo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.sina.utils.BitmapUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.cordova.api.PluginResult;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

/** Sends the parameters and the image as a multipart request in the background. */
class UploadTask extends AsyncTask<Void, Void, Object>{
    final UploadRunnable owner;
    private final List<NameValuePair> params;
    private final String filePath;
    private final PluginResult result;
    private final String url;

    UploadTask(UploadRunnable owner, List<NameValuePair> params, String filePath, PluginResult result, String url) {
        this.owner = owner;
        this.params = params;
        this.filePath = filePath;
        this.result = result;
        this.url = url;
    }

    @Override
    protected Object doInBackground(Void... param) {
        MultipartEntity entity = new MultipartEntity();
        for (NameValuePair nameValuePair : params) {
            try {
                // Each value becomes its own UTF-8 text part; a part that cannot be encoded is
                // logged and left out of the request.
                entity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue(), Charset.forName("UTF-8")));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        
        try {
            Uri uri = Uri.parse(filePath);
            Bitmap b = null;  
            // Only these two prefixes go through MediaStore; every other string, including other
            // URI schemes, is treated as a file system path.
            if(filePath.startsWith("content://") || filePath.startsWith("file://")){  
                b = MediaStore.Images.Media.getBitmap(owner.plugin.cordova.getActivity().getContentResolver(), uri);  
            }else{
                b = BitmapFactory.decodeFile(filePath);
            }
            // decodeFile gives null for a file it cannot read or decode, which leads to the same
            // error as a thrown exception.
            if(b == null){  
                owner.plugin.error("image path error", owner.callbackId);
                return result;
            }  
            
            // Re-encoded as JPEG at quality 95 whatever the source format, then sent with the
            // fixed name upload.jpg and type image/jpeg.
            byte[] bytes = BitmapUtils.compressBitmap(b, Bitmap.CompressFormat.JPEG, 95);
            ByteArrayBody com = new ByteArrayBody(
                    bytes, "image/jpeg", "upload.jpg");
            entity.addPart("pic", com);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            owner.plugin.error("image path error", owner.callbackId);
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            owner.plugin.error("image path error", owner.callbackId);
            return result;
        }
    
        Object obj = null;
        try {
            // Network failures are returned as exceptions so that onPostExecute reports them on
            // the UI thread.
            obj = owner.plugin.postEntity(url, entity);
        } catch (ClientProtocolException e) {
            obj = e;
            e.printStackTrace();
        } catch (IOException e) {
            obj = e;
            e.printStackTrace();
        }    
        return obj;
    }
    
    @Override
    protected void onPostExecute(Object obj) {

        if (obj instanceof Exception) {
            owner.plugin.error(((Exception)obj).getMessage(), owner.callbackId);
        } else if (obj instanceof String) {
            owner.plugin.success((String)obj, owner.callbackId);
        }
    }
    
    

}
