/*
 * Provides helpers that show a remote image in an ImageView through the global ImageLoader. Each
 * method skips a null view and shows a placeholder for a null url. Otherwise it sets the
 * placeholder at once and builds options that cache in memory and on disk, use RGB_565 bitmaps and
 * honour EXIF rotation. It then passes a key cut from the url, together with the full url, to the
 * loader. The variants differ only in the placeholder, an added target size, or a listener that
 * reports load stages as number codes.
 */
package com.belravia.user.libs.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.vo.Size;
import com.belravia.baselibs.app.BaseApplication;
import com.dradeno.user.R;

public class DisplayImageOptionsUtils {
	
	/**
	 * There are no fields, so a fresh instance per call behaves the same as a shared one.
	 */
	public DisplayImageOptionsUtils(){}
	
	/**
	 * 一个对新加载图片的通用方法
	 */
	public void getDisplayImageOptions(String url,ImageView mImageView) {
		if (mImageView!=null) {
			if (url == null) {
				mImageView.setImageResource(R.mipmap.user_default_image);
			}else {
				// The placeholder is set before the request, and resetViewBeforeLoading(false)
				// below leaves it in place until the loader replaces it.
				mImageView.setImageResource(R.mipmap.user_default_image);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.mipmap.user_default_image) // 设置图片在下载期间显示的图片
						.showImageForEmptyUri(R.mipmap.user_default_image)// 设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(R.mipmap.user_default_image) // 设置图片加载/解码过程中错误时候显示的图片

						.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
						.resetViewBeforeLoading(false)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
						.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
						.build();// 构建完成

                // 以 "e=" 之前的部分作为缓存键
                String[] urlss = url.split("e=");
                // split cuts at every "e=", and element 0 is the text before the first one. For
                // example, "a.jpg?sign&time=9" gives "a.jpg?sign&tim", and a url with no "e=" is
                // its own key. Urls that match up to that point share one key.
                String key = urlss[0];

                ImageLoader.getInstance().displayImage(key, url, mImageView, options);

			}
		}
	}
	
	
	/**
	 * 一个对新加载图片的通用方法
	 */
	public void getDisplayImageOptionsWithDefaultImage(String url,ImageView mImageView,final int defaultImage, final BaseApplication.MyImageLoadingListener listener) {
		if (mImageView!=null) {
			if (url == null) {
				// A null url shows the shared user_default_image here, not defaultImage;
				// defaultImage is only used once a url is given.
				mImageView.setImageResource(R.mipmap.user_default_image);
			}else {
				mImageView.setImageResource(defaultImage);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(defaultImage) // 设置图片在下载期间显示的图片
						.showImageForEmptyUri(defaultImage)// 设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(defaultImage) // 设置图片加载/解码过程中错误时候显示的图片

						.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
						.resetViewBeforeLoading(false)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
						.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
						.build();// 构建完成

                // 以 "e=" 之前的部分作为缓存键
                String[] urlss = url.split("e=");
                String key = urlss[0];

                // Maps loader callbacks to state codes: 1 started, 2 failed, 3 complete, 4
                // cancelled. Only code 3 carries a bitmap; the others pass null. With a null
                // listener every callback does nothing, but the image is still shown.
                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        if (listener != null) {
                            listener.complateState(1, null);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (listener != null) {
                            listener.complateState(2, null);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (listener != null) {
                            listener.complateState(3, bitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        if (listener != null) {
                            listener.complateState(4, null);
                        }
                    }
                };

                // displayImageListener is used so the stage callbacks above reach the caller. The
                // key and full url are passed just as in the other methods.
                ImageLoader.getInstance().displayImageListener(key, url, mImageView, options, imageLoadingListener);

			}
		}
	}
	/**
	 * 一个对新加载图片的通用方法
	 */
	public void getDisplayImageOptionsSize(int widht,int height,String url,ImageView mImageView) {
		if (mImageView!=null) {
			if (url == null) {
				mImageView.setImageResource(R.mipmap.user_default_image);
			}else {
				mImageView.setImageResource(R.mipmap.user_default_image);
				// Same as getDisplayImageOptions, except that widht and height go into the options
				// as a Size through setChangeSize.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.mipmap.user_default_image) // 设置图片在下载期间显示的图片
						.showImageForEmptyUri(R.mipmap.user_default_image)// 设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(R.mipmap.user_default_image) // 设置图片加载/解码过程中错误时候显示的图片

						.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
						.resetViewBeforeLoading(false)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
						.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
						.setChangeSize(new Size(widht,height))
						.build();// 构建完成


                // 以 "e=" 之前的部分作为缓存键
                String[] urlss = url.split("e=");
                String key = urlss[0];
                ImageLoader.getInstance().displayImage(key, url, mImageView, options);

			}
		}
	}
	
	
	/**
	 * 一个对新加载图片的通用方法
	 */
	public void getDisplayImageOptionsBack(String url, ImageView mImageView, final BaseApplication.MyImageLoadingListener listener) {
		// Same flow and state codes as getDisplayImageOptionsWithDefaultImage, but the placeholder
		// is always user_default_image.
		if (mImageView!=null) {
			if (url == null) {
				mImageView.setImageResource(R.mipmap.user_default_image);
			}else {
				mImageView.setImageResource(R.mipmap.user_default_image);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.mipmap.user_default_image) // 设置图片在下载期间显示的图片
						.showImageForEmptyUri(R.mipmap.user_default_image)// 设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(R.mipmap.user_default_image) // 设置图片加载/解码过程中错误时候显示的图片

						.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
						.resetViewBeforeLoading(false)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
						.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
						.build();// 构建完成

                // 以 "e=" 之前的部分作为缓存键
                String[] urlss = url.split("e=");
                String key = urlss[0];

                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        if (listener != null) {
                            listener.complateState(1,null);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (listener != null) {
                            listener.complateState(2,null);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (listener != null) {
                            listener.complateState(3,bitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        if (listener != null) {
                            listener.complateState(4,null);
                        }
                    }
                };

                ImageLoader.getInstance().displayImageListener(key, url, mImageView, options, imageLoadingListener);
			}
		}
	}

	
	
	
}
