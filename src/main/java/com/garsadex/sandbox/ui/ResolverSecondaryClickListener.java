package com.garsadex.sandbox.ui;

import android.view.View;

public class ResolverSecondaryClickListener implements View.OnClickListener {

  public final ResolverActivity activity;

  public ResolverSecondaryClickListener(ResolverActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.selectOption(ResolverActivity.getSecondaryOption(activity));
  }
}
