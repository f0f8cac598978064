/*
 * Hosts the Unity player as the app's activity. It relays its creation, new-intent,
 * permission-result and activity-result callbacks to the NPAccount singleton, so the account
 * library sees the results of the screens and permission prompts it starts. The back button does
 * nothing.
 */
package com.callalin.bnb2;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import kr.co.callalin.npaccount.NPAccount;

public class ToyMainActivity extends UnityPlayerActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    NPAccount.getInstance(this).onActivityCreated(this, savedInstanceState);
  }

  // Back button is ignored
  @Override
  public void onBackPressed() {
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    NPAccount.getInstance(this).onNewIntent(intent);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    NPAccount.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }

  /**
   * The base class handles the result first, then NPAccount gets the same request code, result
   * code and data.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    NPAccount.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
  }
}
