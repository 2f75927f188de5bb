/*
 * Turns a JSON response into a BaseBean and picks the payload type from the response's status
 * field: success uses the caller's class, and anything else uses EntityBean. toBean builds a
 * parameterized type through generateType. It passes that type with a date pattern to
 * GsonUtil.parseJson, which yields null on empty input or a parse error.
 */
package cn.telnono.QR.sdk.util;

import android.support.annotation.Keep;

import cn.telnono.QR.sdk.bean.BaseBean;
import cn.telnono.QR.sdk.bean.EntityBean;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class BaseModel {
    /**
     * json->bean
     */
    public <T> BaseBean<T> toBean(String json, Class<T> t) {
        return toBean(json, t, "yyyy-MM-dd HH:mm:ss");
    }


    /**
     * Empty or null json returns null before any parsing; an empty date pattern falls back to the
     * seconds-precision default.
     */
    protected <T> BaseBean<T> toBean(String json, Class<T> t, String standard) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        Type type;
        if (isSuccess(json)) {
            type = generateType(BaseBean.class, t);
        } else {
            type = generateType(BaseBean.class, EntityBean.class);
        }
        standard = StringUtil.isEmpty(standard) ? "yyyy-MM-dd HH:mm:ss" : standard;
        return fromJson(json, type, standard);
    }

    /**
     * 获取beanType
     */
    public Type generateType(Class rawType, Class typeArguments) {
        return $Gson$Types.newParameterizedTypeWithOwner(null, rawType, typeArguments);
    }

    /**
     * Takes a Type so the payload can itself be parameterized, such as a list type.
     */
    public Type generateType(Class rawType, Type typeArguments) {
        return $Gson$Types.newParameterizedTypeWithOwner(null, rawType, typeArguments);
    }

    /**
     * json --> bean
     */
    protected <T> BaseBean<T> fromJson(String json, Type type, String standard) {
        return GsonUtil.parseJson(json, type, StringUtil.isEmpty(standard) ? "yyyy-MM-dd HH:mm:ss" : standard);
    }

    private Boolean isSuccess(String json) {
        boolean flag = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing status field defaults to the success code, so such a body counts as
            // success; unparseable JSON leaves the flag false and selects the EntityBean type.
            String resultCode = jsonObject.optString(BaseBean.FIELD_STATUS, BaseBean.CODE_SUCCESS);
            if (BaseBean.CODE_SUCCESS.equals(resultCode)) {
                flag = true;
            }
            return flag;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }
}
