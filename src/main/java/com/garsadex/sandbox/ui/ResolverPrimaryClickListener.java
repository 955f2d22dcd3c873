package com.garsadex.sandbox.ui;

import android.view.View;

public class ResolverPrimaryClickListener implements View.OnClickListener {

  public final ResolverActivity activity;

  public ResolverPrimaryClickListener(ResolverActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.selectOption(ResolverActivity.getPrimaryOption(activity));
  }
}
