/*
 * Holds one static package-name override shared by all callers; the getter returns it when it is
 * non-null and non-empty, and otherwise falls back to the given context's own package name.
 */
package com.google.zxing.controllor;

import android.content.Context;
import android.text.TextUtils;

public class QrCodeSetPackageName {
  private static String packageNameForPermission = "";// 用来记录扫一扫中process的包名
  public static String getPackageNameForPermission(Context context){
    String packageName = context.getPackageName();
    if(!TextUtils.isEmpty(packageNameForPermission)){
      packageName = packageNameForPermission;
    }
    return packageName;
  }
  public static void setPackageNameForPermission(String packageName){
    packageNameForPermission = packageName;
  }
}
