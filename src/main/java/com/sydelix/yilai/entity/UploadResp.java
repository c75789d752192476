package com.sydelix.yilai.entity;

/**
 * 上传文件 返回结果
 */

public class UploadResp extends BaseResp {

    /**
     * The server returns the stored path as a plain string.
     */
    public String data;//上传文件后保存的路径

}
