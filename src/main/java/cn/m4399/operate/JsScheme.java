package cn.m4399.operate;

import android.text.TextUtils;

public enum  JsScheme {
  None("none"),
  WapPay("js://wappay"),
  Update("js://update");

  private String scheme;

  JsScheme(String scheme) {
    this.scheme = scheme;
  }

  public static JsScheme fromUrl(String url) {
    if (TextUtils.isEmpty(url)) return None;
    // Prefixes are checked in declaration order; "none" is compared too, so a url starting with it
    // maps to None just as an unmatched one does.
    for (JsScheme scheme : values()) {
      if (url.startsWith(scheme.scheme)) {
        return scheme;
      }
    }
    return None;
  }
}
