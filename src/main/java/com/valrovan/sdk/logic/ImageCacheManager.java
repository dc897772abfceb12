/*
 * Two-level image cache keyed by the MD5 hex of the image URL. One level is an in-memory LruCache
 * capped by decoded size; the other is a directory under the app cache dir capped by total file
 * size. saveToCache decodes the bytes (GIFs stay raw), puts the item in memory and writes the raw
 * bytes to disk. getFromCache checks memory first, then disk, and puts disk hits back into memory.
 * File modification times act as access times: reads refresh them, the size check deletes the
 * oldest first, and files untouched for seven days are removed when the singleton is built.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.util.LruCache;

import com.valrovan.sdk.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片缓存管理器
 * 实现简单的LRU缓存机制，支持内存和磁盘缓存
 */
public class ImageCacheManager {
    private static final String TAG = "ImageCacheManager";
    /**
     * LruCache counts this budget in bytes, because sizeOf returns each item's byte size rather
     * than 1 per entry.
     */
    private static final int DEFAULT_MEMORY_CACHE_SIZE = 8 * 1024 * 1024; // 默认8MB内存缓存
    private static final int DEFAULT_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 默认50MB磁盘缓存
    private static final String CACHE_DIR_NAME = "valrovan_image_cache";
    
    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ImageCacheManager instance;
    private LruCache<String, CacheItem> memoryCache;
    private File diskCacheDir;
    private long maxDiskCacheSize;
    /**
     * Held around disk reads, writes, size trimming, expiry cleanup and clearing, so these never
     * interleave.
     */
    private final Object diskCacheLock = new Object();
    
    /**
     * 缓存项
     */
    public static class CacheItem {
        /**
         * Exactly one of bitmap or gifData is set, chosen by the constructor; isGif tells which.
         */
        public Bitmap bitmap;
        public byte[] gifData;
        public boolean isGif;
        
        public CacheItem(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.isGif = false;
        }
        
        public CacheItem(byte[] gifData) {
            this.gifData = gifData;
            this.isGif = true;
        }
        
        /**
         * The bytes this item counts against the memory budget: raw GIF length, or the decoded
         * bitmap's byte count. For example, a 100x100 ARGB_8888 bitmap counts 40,000. It returns 0
         * when neither is set.
         */
        public int getSize() {
            if (isGif && gifData != null) {
                return gifData.length;
            } else if (bitmap != null) {
                return bitmap.getByteCount();
            }
            return 0;
        }
    }
    
    private ImageCacheManager(Context context) {
        // 初始化内存缓存
        initMemoryCache();
        
        // 初始化磁盘缓存
        initDiskCache(context);
    }
    
    /**
     * The context is used only by the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static ImageCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageCacheManager.class) {
                if (instance == null) {
                    instance = new ImageCacheManager(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * 初始化内存缓存
     */
    private void initMemoryCache() {
        memoryCache = new LruCache<String, CacheItem>(DEFAULT_MEMORY_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, CacheItem item) {
                return item.getSize();
            }
            
            @Override
            protected void entryRemoved(boolean evicted, String key, CacheItem oldValue, CacheItem newValue) {
                // LruCache calls this on eviction, on explicit removal and when put replaces a
                // value; here it only logs.
                if (oldValue != null) {
                    LogUtil.Info.i(TAG, "缓存项被移除: " + key);
                }
            }
        };
    }
    
    /**
     * 初始化磁盘缓存
     */
    private void initDiskCache(Context context) {
        // The directory sits under context.getCacheDir(), so the system may also clear it.
        diskCacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }
        // Expiry cleanup runs only here, once per instance construction.
        maxDiskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        
        // 清理过期的缓存文件
        cleanOldCache();
    }
    
    /**
     * 从缓存获取图片
     */
    public CacheItem getFromCache(String url) {
        // The same key names both the memory entry and the disk file.
        String key = generateKey(url);
        
        // 先从内存缓存获取
        CacheItem item = memoryCache.get(key);
        if (item != null) {
            LogUtil.Info.i(TAG, "从内存缓存获取图片: " + url);
            return item;
        }
        
        // 从磁盘缓存获取
        item = getFromDiskCache(key);
        if (item != null) {
            LogUtil.Info.i(TAG, "从磁盘缓存获取图片: " + url);
            // 放入内存缓存
            memoryCache.put(key, item);
            return item;
        }
        
        return null;
    }
    
    /**
     * 保存图片到缓存
     */
    public void saveToCache(String url, byte[] data) {
        String key = generateKey(url);
        
        try {
            // GIF bytes are kept undecoded so every frame survives; other formats are decoded once
            // to a Bitmap.
            boolean isGif = isGifData(data);
            CacheItem item;
            
            if (isGif) {
                item = new CacheItem(data);
            } else {
                // 尝试解码为Bitmap
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    LogUtil.Info.e(TAG, "图片解码失败: " + url);
                    // Data that is neither GIF nor decodable is cached neither in memory nor on
                    // disk.
                    return;
                }
                item = new CacheItem(bitmap);
            }
            
            // 保存到内存缓存
            memoryCache.put(key, item);
            
            // 保存到磁盘缓存
            synchronized (diskCacheLock) {
                // Disk stores the original bytes, not the decoded bitmap, so a later disk read
                // decodes again. The size check inside saveToDiskCache runs while this lock is
                // held.
                saveToDiskCache(key, data);
            }
            
            LogUtil.Info.i(TAG, "图片已保存到缓存: " + url + ", isGif: " + isGif);
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "保存图片到缓存失败: " + e.getMessage());
        }
    }
    
    /**
     * 从磁盘缓存获取
     */
    private CacheItem getFromDiskCache(String key) {
        synchronized (diskCacheLock) {
            File file = new File(diskCacheDir, key);
            if (!file.exists()) {
                return null;
            }
            
            try {
                FileInputStream fis = new FileInputStream(file);
                // The whole file is read into one array sized by the file length.
                byte[] data = new byte[(int) file.length()];
                try {
                    fis.read(data);
                } finally {
                    fis.close();
                }
                
                // 更新文件访问时间
                file.setLastModified(System.currentTimeMillis());
                
                // 判断是否是GIF
                if (isGifData(data)) {
                    return new CacheItem(data);
                } else {
                    // 解码为Bitmap
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // If decoding fails, null is returned and the file stays on disk.
                    if (bitmap != null) {
                        return new CacheItem(bitmap);
                    }
                }
            } catch (IOException e) {
                LogUtil.Info.e(TAG, "从磁盘缓存读取失败: " + e.getMessage());
            }
        }
        return null;
    }
    
    /**
     * 保存到磁盘缓存
     */
    private void saveToDiskCache(String key, byte[] data) {
        // Callers hold diskCacheLock. An IOException is logged, deletes the partial file and skips
        // the size check.
        File file = new File(diskCacheDir, key);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            
            // 检查磁盘缓存大小
            checkDiskCacheSize();
        } catch (IOException e) {
            file.delete();
            LogUtil.Info.e(TAG, "保存到磁盘缓存失败: " + e.getMessage());
        }
    }
    
    /**
     * 检查磁盘缓存大小
     */
    private void checkDiskCacheSize() {
        File[] files = diskCacheDir.listFiles();
        if (files == null) return;
        
        long totalSize = 0;
        for (File file : files) {
            totalSize += file.length();
        }
        
        // Trimming starts only above the cap and then goes down to 80% of it. With the
        // 52,428,800-byte cap and 53,000,000 bytes stored, the oldest files are deleted until the
        // total is at most 41,943,040.
        if (totalSize > maxDiskCacheSize) {
            // 按最后访问时间排序
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Ascending order, so the least recently touched file comes first.
                    return Long.compare(f1.lastModified(), f2.lastModified());
                }
            });
            
            // 删除最旧的文件直到满足大小要求
            for (File file : files) {
                if (totalSize <= maxDiskCacheSize * 0.8) { // 降到上限的80%以内
                    break;
                }
                // The running total drops by the file's length whether or not delete succeeds.
                totalSize -= file.length();
                file.delete();
                LogUtil.Info.i(TAG, "删除旧缓存文件: " + file.getName());
            }
        }
    }
    
    /**
     * 清理过期缓存（超过7天）
     */
    private void cleanOldCache() {
        synchronized (diskCacheLock) {
            File[] files = diskCacheDir.listFiles();
            if (files == null) return;
            
            // 7*24*60*60*1000 is 604,800,000 ms; the trailing L makes the last multiplication long
            // arithmetic.
            long sevenDaysAgo = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L;
            
            for (File file : files) {
                if (file.lastModified() < sevenDaysAgo) {
                    file.delete();
                    LogUtil.Info.i(TAG, "删除过期缓存文件: " + file.getName());
                }
            }
        }
    }
    
    /**
     * 生成缓存key
     */
    private String generateKey(String url) {
        try {
            // MD5 yields 16 bytes, written here as 32 lowercase hex characters, so each URL maps
            // to a fixed-length name made only of hex digits.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(url.getBytes());
            byte[] hash = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                String s = String.format("%02x", b);
                hexString.append(s);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // The fallback is the decimal String.hashCode, which can be negative, such as "-42".
            return String.valueOf(url.hashCode());
        }
    }
    
    /**
     * 判断是否是GIF数据
     */
    private boolean isGifData(byte[] data) {
        // Matches the six-byte headers "GIF87a" and "GIF89a"; null or shorter data never counts as
        // GIF.
        if (data == null || data.length < 6) return false;
        return data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && 
               data[3] == '8' && (data[4] == '7' || data[4] == '9') && data[5] == 'a';
    }
    
    /**
     * 创建GIF Movie对象
     */
    public Movie createGifMovie(byte[] gifData) {
        // Returns null for null or non-GIF input without trying to decode it.
        if (gifData != null && isGifData(gifData)) {
            return Movie.decodeByteArray(gifData, 0, gifData.length);
        }
        return null;
    }
    
    /**
     * 清空所有缓存
     */
    public void clearCache() {
        // Memory entries are dropped first; then every file in the directory is deleted under the
        // disk lock.
        memoryCache.evictAll();
        synchronized (diskCacheLock) {
            File[] files = diskCacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
        LogUtil.Info.i(TAG, "已清空所有缓存");
    }
    
    /**
     * 获取缓存信息
     */
    public String getCacheInfo() {
        // size() sums the sizeOf values, so both memory numbers are bytes. The disk totals are
        // read without diskCacheLock.
        int memorySize = memoryCache.size();
        int memoryMax = memoryCache.maxSize();
        
        File[] files = diskCacheDir.listFiles();
        long diskSize = 0;
        if (files != null) {
            for (File file : files) {
                diskSize += file.length();
            }
        }
        
        return String.format("内存缓存: %d/%d bytes, 磁盘缓存: %d bytes (%d files)", 
            memorySize, memoryMax, diskSize, files != null ? files.length : 0);
    }
    
    /**
     * 释放缓存管理器单例对象
     */
    public static void release() {
        // Deletes the disk files as well as dropping the instance; the next getInstance builds a
        // new manager and recreates the directory. If clearing throws, the exception is logged and
        // the instance is kept.
        synchronized (ImageCacheManager.class) {
            if (instance != null) {
                try {
                    // 清空所有缓存
                    instance.clearCache();
                    
                    // 释放单例对象
                    instance = null;
                    
                    LogUtil.Info.i(TAG, "ImageCacheManager单例已释放");
                } catch (Exception e) {
                    LogUtil.Info.e(TAG, "释放ImageCacheManager时发生异常: " + e.getMessage());
                }
            }
        }
    }
}
