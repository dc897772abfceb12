/*
 * Downloads an image by URL on a fixed thread pool and delivers either a Bitmap or, for bytes with
 * a GIF header, a Movie, with every callback posted to the main thread. loadImage checks
 * ImageCacheManager first and answers straight from it on a hit. On a miss it posts onStart and
 * hands off to loadImageFromNetwork, which downloads the bytes, caches them and decodes them in
 * parseImageAndCallback. A failed download is retried by a delayed main-thread post that resubmits
 * to the pool, up to maxRetryCount times. One shared instance holds the config, pool, handler and
 * cache, and release nulls them all, so the next getInstance builds a fresh loader.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;

import com.valrovan.sdk.logic.ImageCacheManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载器
 * 提供从网络加载图片/GIF的功能，支持缓存和多线程
 */
public class NetworkImageLoader {
    
    private static final String TAG = "NetworkImageLoader";
    
    // 配置常量
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000; // 5秒连接超时
    /**
     * Both timeouts are in milliseconds and are passed straight to HttpURLConnection on every
     * attempt.
     */
    private static final int DEFAULT_READ_TIMEOUT = 10000;   // 10秒读取超时
    /**
     * Counts retries after the first attempt, so 3 allows up to four downloads: attempts 0, 1, 2
     * and 3.
     */
    private static final int DEFAULT_MAX_RETRY_COUNT = 3;    // 默认最大重试次数
    /**
     * Read only when a pool is created, so changing it on a live config does not resize an
     * existing pool.
     */
    private static final int DEFAULT_THREAD_POOL_SIZE = 3;   // 默认线程池大小
    private static final String DEFAULT_USER_AGENT = "ValrovanSDK/1.0 (Android)";
    
    // 单例实例
    private static NetworkImageLoader instance;
    
    // 配置参数
    private LoaderConfig config;
    
    // 线程池用于异步处理
    private ExecutorService executorService;
    
    // 主线程Handler用于回调
    private Handler mainHandler;
    
    // 缓存管理器
    private ImageCacheManager cacheManager;
    
    /**
     * 加载配置类
     */
    public static class LoaderConfig {
        /**
         * The fields are public and mutable, and the loader keeps the same object, so a field
         * changed later is seen by the next download attempt.
         */
        public int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
        public int readTimeout = DEFAULT_READ_TIMEOUT;
        public int maxRetryCount = DEFAULT_MAX_RETRY_COUNT;
        public int threadPoolSize = DEFAULT_THREAD_POOL_SIZE;
        public String userAgent = DEFAULT_USER_AGENT;
        
        /**
         * Each setter stores its value without validation and returns this so that calls can be
         * chained.
         */
        public LoaderConfig setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }
        
        public LoaderConfig setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }
        
        public LoaderConfig setMaxRetryCount(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
            return this;
        }
        
        public LoaderConfig setThreadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }
        
        public LoaderConfig setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }
    }
    
    /**
     * 图片加载回调接口
     */
    public interface ImageLoadCallback {
        /**
         * 加载开始
         */
        void onStart();
        
        /**
         * 加载成功
         * @param bitmap 静态图片的Bitmap（如果是GIF则为null）
         * @param movie GIF的Movie对象（如果是静态图片则为null）
         * @param isGif 是否为GIF
         */
        void onSuccess(Bitmap bitmap, Movie movie, boolean isGif);
        
        /**
         * 加载失败
         * @param error 错误信息
         */
        void onError(String error);
    }
    
    /**
     * 私有构造函数
     * @param context 应用上下文
     */
    private NetworkImageLoader(Context context) {
        // Delegates with a fresh LoaderConfig, so every value comes from the DEFAULT_ constants.
        this(context, new LoaderConfig());
    }
    
    /**
     * 私有构造函数
     * @param context 应用上下文
     * @param config 加载配置
     */
    private NetworkImageLoader(Context context, LoaderConfig config) {
        this.config = config;
        // The pool size is fixed here; a later updateConfig with a different threadPoolSize does
        // not change it.
        this.executorService = Executors.newFixedThreadPool(config.threadPoolSize);
        // Bound to the main looper, so every callback posted through it runs on the UI thread,
        // whichever pool thread posts it.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.cacheManager = ImageCacheManager.getInstance(context);
    }
    
    /**
     * 获取单例实例 - 使用默认配置
     * @param context 应用上下文
     * @return NetworkImageLoader实例
     */
    public static synchronized NetworkImageLoader getInstance(Context context) {
        if (instance == null) {
            // Builds the long-lived singleton from the application context rather than the
            // caller's context, which may be an Activity.
            instance = new NetworkImageLoader(context.getApplicationContext());
        }
        return instance;
    }
    
    /**
     * 获取单例实例 - 使用自定义配置
     * @param context 应用上下文
     * @param config 加载配置
     * @return NetworkImageLoader实例
     */
    public static synchronized NetworkImageLoader getInstance(Context context, LoaderConfig config) {
        // The config only takes effect when this call creates the instance; if one already exists,
        // it is returned unchanged and the config is ignored.
        if (instance == null) {
            instance = new NetworkImageLoader(context.getApplicationContext(), config);
        }
        return instance;
    }
    
    /**
     * 从网络加载图片
     * @param imageUrl 图片URL
     * @param callback 加载回调
     */
    public void loadImage(final String imageUrl, final ImageLoadCallback callback) {
        // A blank URL is reported through a posted onError instead of being thrown, and no
        // download is queued.
        if (imageUrl == null || imageUrl.trim().isEmpty()) {
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("图片URL为空");
                    }
                });
            }
            return;
        }
        
        // 先检查缓存
        final ImageCacheManager.CacheItem cacheItem = cacheManager.getFromCache(imageUrl);
        if (cacheItem != null) {
            LogUtil.Info.i(TAG, "从缓存加载图片: " + imageUrl);
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cacheItem.isGif) {
                            // A cached GIF is kept as raw bytes, and a new Movie is built from
                            // them on the main thread for each hit.
                            Movie movie = cacheManager.createGifMovie(cacheItem.gifData);
                            callback.onSuccess(null, movie, true);
                        } else {
                            callback.onSuccess(cacheItem.bitmap, null, false);
                        }
                    }
                });
            }
            return;
        }
        
        // 通知开始加载
        if (callback != null) {
            // Posted before the task is submitted, so it sits in the main queue ahead of any
            // result the task posts later.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
        
        // 在后台线程中加载图片
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // A count of 0 marks the first attempt; retries pass 1, 2 and so on.
                loadImageFromNetwork(imageUrl, callback, 0);
            }
        });
    }
    
    /**
     * 从网络加载图片（带重试机制）
     * @param imageUrl 图片URL
     * @param callback 加载回调
     * @param retryCount 当前重试次数
     */
    private void loadImageFromNetwork(final String imageUrl, final ImageLoadCallback callback, int retryCount) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        // The fields are read once into locals so the attempt keeps a consistent view of them; if
        // release() has already nulled them, the attempt ends with no callback.
        final LoaderConfig config = this.config;
        final ImageCacheManager cacheManager = this.cacheManager;
        if (config == null || cacheManager == null) {
            return;
        }
        
        try {
            LogUtil.Network.i(TAG, "开始网络加载图片: " + imageUrl + ", 重试次数: " + retryCount);
            
            // 创建URL连接
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            
            // 设置连接参数
            connection.setConnectTimeout(config.connectTimeout);
            connection.setReadTimeout(config.readTimeout);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", config.userAgent);
            
            // 获取响应码
            int responseCode = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, is thrown into the catch below
            // and so goes down the retry path.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP响应码错误: " + responseCode);
            }
            
            // 读取图片数据
            inputStream = connection.getInputStream();
            byte[] imageData = readStreamToBytes(inputStream);
            
            // An empty body counts as a failed download and is retried like a network error.
            if (imageData.length == 0) {
                throw new IOException("图片数据为空");
            }
            
            LogUtil.Network.i(TAG, "图片下载完成: " + imageUrl + ", 大小: " + imageData.length + " bytes");
            
            // 保存到缓存
            cacheManager.saveToCache(imageUrl, imageData);
            
            // 解析图片并回调
            parseImageAndCallback(imageData, callback);
            
        } catch (Exception e) {
            // Catches every Exception, so a malformed URL or an I/O error is retried the same way
            // as a bad status code.
            LogUtil.Network.e(TAG, "网络加载图片失败: " + e.getMessage());
            // release() clears the handler; a download that outlives it neither retries nor reports.
            final Handler mainHandler = this.mainHandler;
            if (mainHandler == null) {
                return;
            }
            
            // 检查是否需要重试
            if (retryCount < config.maxRetryCount) {
                // The delay grows with the attempt number: the first retry waits 1000 ms, and with
                // the default of 3 the last one waits 3000 ms.
                final int nextRetryCount = retryCount + 1;
                LogUtil.Network.i(TAG, "准备重试加载图片: " + imageUrl + " (" + nextRetryCount + "/" + config.maxRetryCount + ")");
                
                // 延迟重试
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The pool field is read when the delayed post fires. After cancelAllTasks
                        // the retry goes to the replacement pool, and after release it is dropped.
                        ExecutorService executor = executorService;
                        if (executor == null || executor.isShutdown()) {
                            return;
                        }
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // retryCount + 1 here equals nextRetryCount, so the next attempt
                                // compares the bumped count against maxRetryCount.
                                loadImageFromNetwork(imageUrl, callback, retryCount + 1);
                            }
                        });
                    }
                }, nextRetryCount * 1000); // 重试延迟：1秒、2秒、3秒...
                
            } else if (callback != null) {
                final Exception error = e;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("网络加载失败: " + error.getMessage());
                    }
                });
            }
        } finally {
            // 关闭连接和流
            try {
                // Runs after every attempt, whether it succeeds or fails: the stream is closed
                // first, then the connection is dropped.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                LogUtil.Network.e(TAG, "关闭连接失败: " + e.getMessage());
            }
        }
    }
    
    /**
     * 解析图片数据并回调
     * @param imageData 图片字节数组
     * @param callback 回调接口
     */
    private void parseImageAndCallback(byte[] imageData, final ImageLoadCallback callback) {
        // A null handler means release() has run, so the result is decoded nowhere and delivered
        // to no one.
        final Handler mainHandler = this.mainHandler;
        if (mainHandler == null) {
            return;
        }
        try {
            // 检查是否为GIF格式
            boolean isGif = isGifData(imageData);
            
            if (isGif) {
                // 解析GIF
                final Movie movie = Movie.decodeByteArray(imageData, 0, imageData.length);
                if (movie != null) {
                    LogUtil.Info.i(TAG, "GIF图片解析成功");
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(null, movie, true);
                            }
                        });
                    }
                } else {
                    // Thrown into this method's own catch, so a decoding failure becomes an
                    // immediate onError and never triggers a network retry.
                    throw new Exception("GIF解析失败");
                }
            } else {
                // 解析静态图片
                final Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if (bitmap != null) {
                    LogUtil.Info.i(TAG, "静态图片解析成功");
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(bitmap, null, false);
                            }
                        });
                    }
                } else {
                    throw new Exception("静态图片解析失败");
                }
            }
            
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "图片解析失败: " + e.getMessage());
            if (callback != null) {
                final Exception error = e;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("图片解析失败: " + error.getMessage());
                    }
                });
            }
        }
    }
    
    /**
     * 读取输入流到字节数组
     * @param inputStream 输入流
     * @return 字节数组
     * @throws IOException IO异常
     */
    private byte[] readStreamToBytes(InputStream inputStream) throws IOException {
        // The whole body is buffered in memory, copied 4096 bytes at a time, until read returns
        // -1.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int bytesRead;
        
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        
        return outputStream.toByteArray();
    }
    
    /**
     * 检查是否为GIF数据
     * @param data 字节数组
     * @return true如果是GIF格式
     */
    private boolean isGifData(byte[] data) {
        // Fewer than six bytes cannot hold the signature, so such data is sent to the static-image
        // decoder.
        if (data == null || data.length < 6) {
            return false;
        }
        
        // 检查GIF文件头
        return data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && 
               data[3] == '8' && (data[4] == '7' || data[4] == '9') && data[5] == 'a';
    }
    
    /**
     * 预加载图片（不显示，只缓存）
     * @param imageUrl 图片URL
     */
    public void preloadImage(final String imageUrl) {
        if (imageUrl == null || imageUrl.trim().isEmpty()) {
            return;
        }
        
        // 检查缓存
        if (cacheManager.getFromCache(imageUrl) != null) {
            LogUtil.Info.i(TAG, "图片已在缓存中，无需预加载: " + imageUrl);
            return;
        }
        
        // 在后台线程中预加载
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // With a null callback the bytes are still downloaded, cached and decoded; only
                // the notifications are skipped.
                loadImageFromNetwork(imageUrl, null, 0);
            }
        });
    }
    
    /**
     * 取消所有加载任务
     */
    public void cancelAllTasks() {
        if (executorService != null && !executorService.isShutdown()) {
            // shutdownNow interrupts running downloads and drops queued ones. Retries already
            // waiting on the main handler still fire and go to the replacement pool.
            executorService.shutdownNow();
            // The replacement pool is sized by DEFAULT_THREAD_POOL_SIZE.
            executorService = Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
        }
    }
    
    /**
     * 清理缓存
     */
    public void clearCache() {
        if (cacheManager != null) {
            cacheManager.clearCache();
        }
    }
    
    /**
     * 获取缓存信息
     * @return 缓存信息字符串
     */
    public String getCacheInfo() {
        return cacheManager != null ? cacheManager.getCacheInfo() : "缓存管理器未初始化";
    }
    
    /**
     * 更新配置
     * @param config 新的配置
     */
    public void updateConfig(LoaderConfig config) {
        // A null config is ignored. The new object is read by the next download attempt, but the
        // pool keeps its size.
        if (config != null) {
            this.config = config;
            LogUtil.Info.i(TAG, "配置已更新: " + getConfigInfo());
        }
    }
    
    /**
     * 获取当前配置信息
     * @return 配置信息字符串
     */
    public String getConfigInfo() {
        // Reads config directly, so it needs a loader that has not been released; release() sets
        // config to null.
        return String.format("连接超时:%dms, 读取超时:%dms, 最大重试:%d次, 线程池大小:%d, UserAgent:%s",
            config.connectTimeout, config.readTimeout, config.maxRetryCount, 
            config.threadPoolSize, config.userAgent);
    }
    
    /**
     * 获取性能统计信息
     * @return 性能统计信息字符串
     */
    public String getPerformanceInfo() {
        StringBuilder info = new StringBuilder();
        info.append("=== NetworkImageLoader 性能统计 ===\n");
        info.append(getConfigInfo()).append("\n");
        // Likewise requires executorService to be non-null, which stops being true after
        // release().
        info.append("线程池状态: ").append(executorService.isShutdown() ? "已关闭" : "运行中").append("\n");
        info.append(getCacheInfo());
        return info.toString();
    }
    
    /**
     * 释放资源
     */
    public void release() {
        // cancelAllTasks first swaps in a fresh pool, and that pool is then shut down and nulled
        // here, so no pool is left afterward.
        try {
            // 取消所有任务
            cancelAllTasks();
            
            // 关闭线程池
            if (executorService != null && !executorService.isShutdown()) {
                executorService.shutdown();
                executorService = null;
            }
            
            // 清理Handler
            if (mainHandler != null) {
                // Passing null removes every pending post, both waiting retries and callbacks not
                // yet delivered.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler = null;
            }
            
            // 清理缓存
            if (cacheManager != null) {
                // Clears the shared cache contents as well as dropping the reference to the cache
                // manager.
                cacheManager.clearCache();
                cacheManager = null;
            }
            
            // 清理配置
            config = null;
            
            LogUtil.Info.i(TAG, "NetworkImageLoader已释放");
        } catch (Exception e) {
            // Errors are only logged; the finally block still clears the singleton, so the next
            // getInstance builds a new loader.
            LogUtil.Info.e(TAG, "释放NetworkImageLoader时发生异常: " + e.getMessage());
        } finally {
            // 清理单例引用
            instance = null;
        }
    }
    
    /**
     * 检查URL是否像图片地址
     * @param url URL字符串
     * @return true如果URL像图片地址
     */
    public static boolean isImageUrl(String url) {
        // This is a text heuristic with no network check. For example, ".../a.png?v=2" is false
        // because the suffix is hidden by the query, while ".../img?id=1" is true through the
        // "img" substring.
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        
        String lowerUrl = url.toLowerCase();
        return lowerUrl.endsWith(".png") || lowerUrl.endsWith(".jpg") || 
               lowerUrl.endsWith(".jpeg") || lowerUrl.endsWith(".gif") ||
               lowerUrl.endsWith(".webp") || lowerUrl.contains("image") ||
               lowerUrl.contains("img");
    }
}
