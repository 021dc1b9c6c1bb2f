/*
 * Builds and starts a Volley RequestQueue whose disk cache sits in a volley folder under the app
 * cache dir. Its HTTP stack is either supplied by the caller or made here with a TLS socket
 * factory. With verifySSL and a positive certResId, the socket factory trusts the certificate read
 * from that raw resource; with verifySSL alone it uses the system's trust managers. The network
 * and queue are kept in fields, so on one factory instance only the first call's stack and cache
 * dir take effect, and later calls restart the same queue.
 */
package com.lorrera.recruit.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 针对 Volley.newRequestQueue 方法的扩展
 */
public class VolleyQueueFactory {

    /**
     * Created on the first newQueue call and returned again on later ones.
     */
    private RequestQueue requestQueue;
    private BasicNetwork network;

    /**
     * 创建并启动请求队列
     * @param context A {@link Context} to use for creating the cache dir.
     * @param stack An {@link HttpStack} to use for the network, or null for default.
     * @param verifySSL 是否校验https证书
     * @param certResId SSL签名证书或证书组，-1：非verifySSL以外情况
     * @return A started {@link RequestQueue} instance.
     */
    public RequestQueue newQueue(Context context,HttpStack stack,boolean verifySSL, int certResId) {
        File cacheDir = new File(context.getCacheDir(), "volley");

        String userAgent;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A caller-supplied stack skips all certificate handling.
        if (stack == null) {
            if (verifySSL){
                // 传入证书，验证SSL证书
                SSLSocketFactory factory;
                if (certResId > 0){
                    factory = buildCertSocketFactory(context,certResId);
                }else {
                    factory = buildDefaultSocketFactory();
                }
                // The null first argument means no URL rewriting; the socket factory may be null
                // when building it failed.
                stack = new HurlStack(null,factory);

            }else {
                // 不验证SSL证书
                stack = new HurlStack();
            }
        }

        if (network == null){
            network = new BasicNetwork(stack);
        }

        if (requestQueue == null){
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        }
        // start runs on every call, also for a queue that already existed.
        requestQueue.start();
        return requestQueue;
    }

    /**
     * 创建SSL认证工厂
     */
    private SSLSocketFactory buildCertSocketFactory(Context context, int certResId){
        // 取得密钥库实例
        KeyStore trustStore = null;
        try {
            // If loading fails, trustStore stays null, and TrustManagerFactory.init(null) then
            // falls back to the platform's default trust store.
            trustStore = loadKeyStore(context,certResId);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        // 取得证书管理器默认算法
        String tma = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = null;
        SSLContext sslContext;
        try {
            tmf = TrustManagerFactory.getInstance(tma);
            tmf.init(trustStore);
            // 安全套接字协议，实现为此协议定义的 SSLContext 算法。
            sslContext = SSLContext.getInstance("TLS");
            // 信任管理器的来源，安全随机数来源, 可以为null
            sslContext.init(null, tmf.getTrustManagers(), null);
            // Any failure in this block leads to a null return.
            return sslContext.getSocketFactory();
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * https使用系统默认证书校验
     */
    private SSLSocketFactory buildDefaultSocketFactory() {
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // 信任管理器为null时使用系统默认的信任管理器
            sslContext.init(null, null, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 本地KEYSTORE文件
     */
    private static KeyStore loadKeyStore(Context context,int certResId)
            throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty store; setCertificateEntry would throw on an
        // uninitialized store.
        keyStore.load(null, null);
        /* 证书管理器:
         * 通过证书产生ca公钥,以可信任节点身份验证服务器身份的方式设置于KeyStore
        */
        Certificate certificate = loadCertificate(context, certResId);
        // The single trusted entry is stored under the alias "ca".
        keyStore.setCertificateEntry("ca", certificate);
        return keyStore;
    }

    /**
     * 本地CERT文件读取
     */
    private static Certificate loadCertificate(Context context,int certResId){
        Certificate certificate = null;
        InputStream inputStream = null;
        inputStream =context.getResources().openRawResource(certResId);
        //生成证书 类型为X.509
        try {
            // Parse failures leave certificate null; the stream is closed either way.
            certificate= CertificateFactory.getInstance("X.509").generateCertificate(inputStream);
        } catch (CertificateException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return certificate;
    }
}
