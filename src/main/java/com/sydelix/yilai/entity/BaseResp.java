/*
 * Base response carrying a server message and status code; toString prints both quoted for
 * logging.
 */
package com.sydelix.yilai.entity;

public class BaseResp {
    public String message;//信息返回提示
    public String code;//状态码 200 成功

    @Override
    public String toString() {
        return "BaseResp{" +
                "message='" + message + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
