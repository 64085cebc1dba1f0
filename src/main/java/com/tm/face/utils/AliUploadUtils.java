package com.tm.face.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.HttpUtil;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.tm.face.root.AppConfig;

import java.util.Map;

/**
 * Uploads a local file to OSS (config.json: oss_endpoint, oss_bucket; when present the key pair
 * oss_access_key_id / oss_access_key_secret and a proxy oss_proxy) and hands the object's URL to
 * the callback on the main thread. A failure is logged and shown as a toast.
 */
public class AliUploadUtils {

    /**
     * The client is built once from the first call's endpoint, bucket and config. Later calls
     * reuse it even with other values.
     */
    private static OSSClient ossClient;

    /**
     * @param objectKey name of the object in the bucket, e.g. 1700000000000jpg_img.jpg
     * @param localPath the file to send
     * @return the running task; cancel() stops it
     */
    public static OSSAsyncTask<PutObjectResult> get(Context context, String objectKey, String localPath,
                                                    UploadCallBack callBack) {
        Map<String, String> config = AppConfig.getConfig();
        String endpoint = trimSlash(config.get("oss_endpoint"));
        String bucket = config.get("oss_bucket");
        // The application context is used so the SDK's pending callback does not hold on to a
        // screen.
        Context app = context.getApplicationContext();
        // The SDK answers on its own threads, so success is posted here to the main thread.
        Handler main = new Handler(Looper.getMainLooper());

        PutObjectRequest request = new PutObjectRequest(bucket, objectKey, localPath);
        // Without a key pair in config.json the request goes unsigned (a public-write bucket).
        request.setIsAuthorizationRequired(config.get("oss_access_key_id") != null);
        return client(app, endpoint, bucket, config).asyncPutObject(request,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest req, PutObjectResult result) {
                        String url = objectUrl(endpoint, bucket, objectKey);
                        LogUtils.e("OSS上传成功: " + url);
                        // callBack only ever hears of success; a failure reaches the user only as
                        // the toast below.
                        main.post(() -> callBack.success(url));
                    }

                    @Override
                    public void onFailure(PutObjectRequest req, ClientException clientException,
                                          ServiceException serviceException) {
                        // The service error comes first, then the client error, else an empty
                        // message.
                        String msg = serviceException != null ? serviceException.getErrorCode() + " " + serviceException.getRawMessage()
                                : clientException != null ? clientException.getMessage() : "";
                        LogUtils.e("OSS上传失败: " + msg);
                        // A cancelled upload (screen closed, dialog cancelled) shows no toast.
                        if (clientException != null && Boolean.TRUE.equals(clientException.isCanceledException())) return;
                        ToastUtils.show(app, "图片上传失败, 请重试");
                    }
                });
    }

    /**
     * Synchronized so two uploads starting together build a single client.
     */
    private static synchronized OSSClient client(Context app, String endpoint, String bucket, Map<String, String> config) {
        if (ossClient == null) {
            ClientConfiguration conf = new ClientConfiguration();
            // SDK 2.9.5 sends an IP endpoint's requests to "//objectKey" and names the bucket only in
            // this Host header (unset, the header would be null and every request fail).
            conf.setIpWithHeader(bucket + "." + Uri.parse(endpoint).getEncodedAuthority());
            // Optional oss_proxy "host:port": requests go through it, in absolute form.
            String proxy = config.get("oss_proxy");
            if (proxy != null) {
                // lastIndexOf splits off the port after the last colon. A value with no ':' or a
                // non-numeric port throws here and the upload never starts.
                conf.setProxyHost(proxy.substring(0, proxy.lastIndexOf(':')));
                conf.setProxyPort(Integer.parseInt(proxy.substring(proxy.lastIndexOf(':') + 1)));
            }
            String keyId = config.get("oss_access_key_id");
            String keySecret = config.get("oss_access_key_secret");
            // Missing keys become empty strings because the provider is built even for unsigned
            // uploads.
            ossClient = new OSSClient(app, endpoint, new OSSPlainTextAKSKCredentialProvider(
                    keyId == null ? "" : keyId, keySecret == null ? "" : keySecret), conf);
        }
        return ossClient;
    }

    /**
     * The object's URL, decided as SDK 2.9.5 decides its request URL: an Aliyun OSS host takes the
     * bucket as sub-domain (scheme://bucket.host/key); any other host name is a custom domain bound
     * to the bucket (endpoint/key); an IP endpoint gets the path-style form (endpoint/bucket/key).
     */
    private static String objectUrl(String endpoint, String bucket, String objectKey) {
        // The key is URL-encoded as UTF-8 so spaces and non-ASCII names still form a valid URL.
        String key = HttpUtil.urlEncode(objectKey, "utf-8");
        Uri uri = Uri.parse(endpoint);
        if (OSSUtils.isOssOriginHost(uri.getHost())) {
            return uri.getScheme() + "://" + bucket + "." + uri.getHost() + "/" + key;
        }
        boolean ip;
        // A host that isValidateIP cannot judge is treated as a domain.
        try {
            ip = OSSUtils.isValidateIP(uri.getHost());
        } catch (Exception e) {
            ip = false;
        }
        return ip ? endpoint + "/" + bucket + "/" + key : endpoint + "/" + key;
    }

    private static String trimSlash(String s) {
        // Only one slash is removed, and null passes through.
        return s != null && s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    public interface UploadCallBack {
        /**
         * @param url the uploaded object's URL
         */
        void success(String url);
    }
}
