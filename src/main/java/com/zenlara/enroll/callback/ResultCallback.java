/*
 * Callback subtype that RequestBuilder and UserApi take for requests.
 */
package com.zenlara.enroll.callback;

public abstract class ResultCallback<T> extends Callback<T> {
}
