package com.jalvavel.llniu.student;

import android.widget.ImageView;

import java.util.List;

//接口方法封装
public interface AdapterInterface {
	//点击语音播放播放录音
	public void showVoice(ImageView iv, String length, String path, int position);
	//课程跳转到老师的分享详情页面
	public void jump(String[] idarr,int position);
	//课程进行图片预览
	public void showImgs(List<String> urls, int position);
	//老师头像
	public void showImgHead(String imgPath);
}
