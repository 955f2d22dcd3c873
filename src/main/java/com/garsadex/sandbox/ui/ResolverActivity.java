package com.garsadex.sandbox.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.sandbox.business.share.IntentKey;
import com.garsadex.sandbox.business.share.ShareBusiness;
import com.garsadex.sandbox.business.share.ShareRouter;
import com.garsadex.sandbox.business.share.resolver.callback.ShareCallback;
import com.garsadex.sandbox.common.ReportKeys;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.vpn.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK的应用选择器，只列出分享策略允许的应用
 */
public class ResolverActivity extends BaseActivity {
    private static final String TAG = "ResolverActivity";

    // 选择"始终"后记住的应用，同类Intent再次分享时直接启动
    public static final Map<IntentKey, ComponentName> alwaysChoices = new HashMap<>();

    public final boolean primaryOption = false;
    public final boolean secondaryOption = true;
    public final ShareCallback finishCallback = new ResolverFinishCallback(this);
    public final List<ResolveInfo> targets = new ArrayList<>();
    public Intent targetIntent;
    public ListView listView;

    public static boolean getPrimaryOption(ResolverActivity activity) {
        return activity.primaryOption;
    }

    public static boolean getSecondaryOption(ResolverActivity activity) {
        return activity.secondaryOption;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportKeys.init();
        Parcelable extra = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        if (!(extra instanceof Intent)) {
            finish();
            return;
        }
        targetIntent = (Intent) extra;
        ComponentName always = alwaysChoices.get(new IntentKey(targetIntent));
        ShareRouter router = ShareBusiness.instance == null ? null : ShareBusiness.instance.router;
        boolean allowSystemApp = router != null && router.isBlockedIntent(targetIntent);
        PackageManager pm = getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(targetIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (router == null || router.isAllowedToShareOut(info.activityInfo.packageName, allowSystemApp)) {
                targets.add(info);
                if (always != null
                        && always.equals(new ComponentName(info.activityInfo.packageName, info.activityInfo.name))) {
                    launch(info, false);
                    return;
                }
            }
        }
        if (targets.isEmpty()) {
            Toast.makeText(this, ReportKeys.constants.noAppsCanPerform, Toast.LENGTH_SHORT).show();
            finish();
        } else if (targets.size() == 1) {
            launch(targets.get(0), false);
        } else {
            showTargets(pm);
        }
    }

    private void showTargets(PackageManager pm) {
        List<String> labels = new ArrayList<>();
        for (ResolveInfo info : targets) {
            labels.add(info.loadLabel(pm).toString());
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getTitleText());
        root.addView(title);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        listView.setItemChecked(0, true);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button once = new Button(this);
        once.setText(ReportKeys.constants.justOnce);
        once.setOnClickListener(new ResolverPrimaryClickListener(this));
        buttons.addView(once, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button always = new Button(this);
        always.setText(ReportKeys.constants.always);
        always.setOnClickListener(new ResolverSecondaryClickListener(this));
        buttons.addView(always, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private String getTitleText() {
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        String action = targetIntent.getAction();
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            return ReportKeys.constants.shareWith;
        } else if (Intent.ACTION_VIEW.equals(action)) {
            return ReportKeys.constants.openWith;
        } else if (Intent.ACTION_EDIT.equals(action)) {
            return ReportKeys.constants.editWith;
        }
        return ReportKeys.constants.completeActionUsing;
    }

    /**
     * @param always 是否记住本次选择
     */
    public void selectOption(boolean always) {
        int position = listView.getCheckedItemPosition();
        if (position >= 0 && position < targets.size()) {
            launch(targets.get(position), always);
        }
    }

    private void launch(ResolveInfo info, boolean always) {
        ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        if (always) {
            alwaysChoices.put(new IntentKey(targetIntent), component);
        }
        Intent intent = new Intent(targetIntent);
        intent.setComponent(component);
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            Logger.warn(TAG, "start " + component + " failed", e);
        }
        finishCallback.onFinish();
    }
}
