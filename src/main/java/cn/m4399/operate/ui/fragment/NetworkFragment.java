/*
 * Shows an error page for a failed load and, once the network is back, puts nextFragment (the
 * fragment that opened it) into containerId. Arguments set the error type, nav title and
 * close-button text. The user can tap the error view to retry, open system settings, go back, or
 * close the activity. Coming back with the network restored moves on by itself, but only for error
 * type 1.
 */
package cn.m4399.operate.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.operate.ui.widget.NetworkErrorView;

import java.util.List;

public class NetworkFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (ActivityGuard.isActivityGone(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        View rootView = inflater.inflate(ResourceUtils.getLayout("m4399_ope_network_error"), container, false);
        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults: errorType 0 (shown as no network),
        // empty title and button text, and containerId 0. Missing keys inside a bundle fall back
        // to type 1, the close string and the framelayout id.
        if (bundle != null) {
            errorType = bundle.getInt("error_type", 1);
            navTitle = bundle.getString("nav_title") == null ? "" : bundle.getString("nav_title");
            navRightText = bundle.getString("nav_right") == null ? ResourceUtils.getString("m4399_ope_close") :
                    bundle.getString("nav_right");
            containerId = bundle.getInt("container_id", ResourceUtils.getId("framelayout"));
        }

        navBar = (CommonNavView) rootView.findViewById(ResourceUtils.getId("webview_navigation_bar"));
        navBar.setLeftText(navTitle);
        navBar.setRightButton(navRightText);
        navBar.setINavListener(new CommonNavView.NavListener() {
            @Override
            public void onClickLeft() {
                if (getActivity() != null) {
                    goBack();
                }
            }

            @Override
            public void onClickRight() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        errorView = (NetworkErrorView) rootView.findViewById(ResourceUtils.getId("webview_network_error"));

        errorView.setCheckBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNetworkSettings(NetworkFragment.this);
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });

        networkToast = Toast.makeText(getActivity(), ResourceUtils.getString("m4399_ope_please_check_network"), Toast.LENGTH_SHORT);
        showErrorState();

        // Marks the view as new, so the onResume that follows creation does not move on.
        isFirstShow = true;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, the user taps the settings button, turns the network on and returns;
        // isFirstShow is false by then, so the saved fragment is put back.
        if (!isFirstShow && ClipboardUtils.isNetworkAvailable(getActivity()) && errorType == 1) {
            showNextFragment();
        }
        isFirstShow = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (networkToast != null) {
            networkToast.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference so the next fragment is not held beyond this fragment's life.
        nextFragment = null;
    }

    public void setNextFragment(Fragment fragment) {
        nextFragment = fragment;
    }

    private void goBack() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        // When only has current fragment in manager.
        if (fragments.size() == 1) {
            getActivity().finish();
        } else if (fragments.contains(null)) {
            getActivity().finish();
        } else {
            manager.popBackStack();
        }
    }

    private void showErrorState() {
        // Types 3 and 2 get the proxy and timeout views; every other value, 0 and 1 included,
        // shows the no-network view plus the toast.
        if (errorType == 3) {
            errorView.showProxyError();
        } else if (errorType == 2) {
            errorView.showTimeout();
        } else {
            errorView.showNoNetwork();
            networkToast.show();
        }
    }

    private void showNextFragment() {
        // Null after onDestroy or when no fragment was set, in which case nothing happens.
        if (nextFragment == null) {
            return;
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, nextFragment);
        transaction.commitAllowingStateLoss();
    }

    private void retryLoad() {
        // A proxy error is shown again whatever the network state; any other type, timeout
        // included, moves on as soon as the network is available.
        if (errorType == 3) {
            errorView.showProxyError();
        } else if (ClipboardUtils.isNetworkAvailable(getActivity())) {
            showNextFragment();
        } else {
            errorView.showNoNetwork();
            networkToast.show();
        }
    }

    /**
     * Opens network settings.
     */
    private void openNetworkSettings(Fragment fragment) {
        // API levels above 10 open the main settings screen; older ones open the wireless
        // settings.
        if (Build.VERSION.SDK_INT > 10) {
            fragment.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            fragment.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    private Fragment nextFragment;
    private int containerId;
    private CommonNavView navBar = null;
    private String navTitle = "";
    private String navRightText = "";
    private int errorType;
    private NetworkErrorView errorView;
    private boolean isFirstShow = true;
    private Toast networkToast;
}
