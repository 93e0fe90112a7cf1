/*
 * Saves the @State fields of WXEntryActivity into a Bundle and restores them from it. The three
 * Parcelable fields go through ParcelableBundler, which is looked up in BUNDLERS by field name.
 * The string, long and boolean fields use the helper's typed methods, and the helper receives the
 * class-qualified key prefix together with that map.
 */
package com.soldalin.xiangsu.wxapi;

import android.os.Bundle;

import com.soldalin.game.util.ParcelableBundler;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity$$Icepick<T extends WXEntryActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  static {
      // The map keys must equal the names that getWithBundler and putWithBundler use below.
      BUNDLERS.put("mBuilder", new ParcelableBundler<>());
      BUNDLERS.put("miniProgram", new ParcelableBundler<>());
      BUNDLERS.put("payAttentionPublicAddress", new ParcelableBundler<>());
  }

  private static final Injector.Helper H = new Injector.Helper("com.soldalin.xiangsu.wxapi.WXEntryActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With no saved state, as on a first launch, every field keeps the value it already has.
    if (state == null) {
      return;
    }
    target.mBuilder = H.getWithBundler(state, "mBuilder");
    target.platform = H.getString(state, "platform");
    target.extraData = H.getString(state, "extraData");
    target.miniProgram = H.getWithBundler(state, "miniProgram");
    target.closeDialogDelay = H.getLong(state, "closeDialogDelay");
    target.isLogin = H.getBoolean(state, "isLogin");
    target.payAttentionPublicAddress = H.getWithBundler(state, "payAttentionPublicAddress");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    // save calls the parent injector first and restore calls it last, so parent and child fields
    // are handled in mirrored order.
    super.save(target, state);
    H.putWithBundler(state, "mBuilder", target.mBuilder);
    H.putString(state, "platform", target.platform);
    H.putString(state, "extraData", target.extraData);
    H.putWithBundler(state, "miniProgram", target.miniProgram);
    H.putLong(state, "closeDialogDelay", target.closeDialogDelay);
    H.putBoolean(state, "isLogin", target.isLogin);
    H.putWithBundler(state, "payAttentionPublicAddress", target.payAttentionPublicAddress);
  }
}
