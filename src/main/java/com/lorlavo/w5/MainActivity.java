/*
 * Phone-side screen that finds which connected Wear OS nodes have the companion app and whether
 * the user has paid access, then shows the matching state and actions. Node lists are filled in
 * the background by findDevicesAll, findDevicesWithApp and capability-change callbacks, while a
 * one-second timer posts to a Handler that rebuilds the views from those fields on the main
 * thread. Buttons open the Play Store on watches, open the web store page, or start billing or a
 * management deep link. When Billing reports an update, a background task sends each node that has
 * the app a message carrying the access state and purchase token.
 */
package com.lorlavo.w5;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.wear.remote.interactions.RemoteActivityHelper;

import com.lorlavo.w5.lib.App;
import com.lorlavo.w5.lib.Billing;
import com.lorlavo.w5.lib.Params;
import com.lorlavo.w5.lib.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends AppCompatActivity implements MessageClient.OnMessageReceivedListener,
  CapabilityClient.OnCapabilityChangedListener {

  private final static String TAG = "BillingWF";
  /**
   * Stays null until the first getConnectedNodes request succeeds; the handler treats null as
   * still checking.
   */
  private List<Node> nodesAll;
  /**
   * Nodes advertising App.CAPABILITY_WEAR_APP, written by Wearable callbacks and read by the
   * handler, openMarketOnDevices and the background BillMessageTask.
   */
  private Set<Node> nodesWithApp;
  /**
   * Set true only by the handler's final branch; openMarketOnDevices uses it to choose between
   * installing on missing nodes and opening the listing on nodes that already have the app.
   */
  private boolean allInstalled = false;
  private Button buttonWatch, buttonWeb, buttonSubscribe;
  private TextView text1, text2, text3, text4, text5, text6;
  private Billing billing;
  /**
   * True from onStart/onResume until onPause/onStop; refreshes are skipped while false, so the
   * last shown state stays.
   */
  private boolean isActive = false;

  /**
   * Timer tasks run on the Timer's own thread, so the task only posts a message and all view
   * changes happen in the handler.
   */
  private final Timer updateViewTimer = new Timer();
  private final UpdateViewTask updateViewTask = new UpdateViewTask();
  private final UpdateViewHandler handler = new UpdateViewHandler();

  /**
   * Picks one of five states in order: waiting while either list is null, no connected devices,
   * none with the app, some with the app, or all installed with billing details. For example, 2
   * connected nodes and 1 with the app gives the install-some state.
   */
  class UpdateViewHandler extends Handler {
    @Override
    public void handleMessage(Message msg){
      super.handleMessage(msg);

      if (!isActive) return;

      // Cleared on every refresh so only the all-installed branch can set it.
      allInstalled = false;
      if (( nodesWithApp == null) || (nodesAll == null))
      {
        Utils.LogD(TAG, "Waiting on Results for both connected nodes and nodes with app");
        text1.setVisibility(View.VISIBLE);
        Utils.setViewText(text2, R.string.action_checking);
        text3.setVisibility(View.GONE);
        text4.setVisibility(View.GONE);
        text5.setVisibility(View.GONE);
        text6.setVisibility(View.GONE);
        buttonWatch.setVisibility(View.GONE);
        buttonWeb.setVisibility(View.GONE);
        buttonSubscribe.setVisibility(View.GONE);
      } else if (nodesAll.isEmpty()) {
        Utils.LogD(TAG, "no devices");
        text1.setVisibility(View.VISIBLE);
        Utils.setViewText(text2, R.string.action_no_devices);
        text3.setVisibility(View.GONE);
        text4.setVisibility(View.GONE);
        text5.setVisibility(View.GONE);
        text6.setVisibility(View.GONE);
        buttonWatch.setVisibility(View.GONE);
        buttonWeb.setVisibility(View.GONE);
        buttonSubscribe.setVisibility(View.GONE);
      } else if (nodesWithApp.isEmpty()) {
        Utils.LogD(TAG, "Need install all");
        text1.setVisibility(View.VISIBLE);
        Utils.setViewText(text2, R.string.action_need_install_all);
        Utils.setViewText(text3, R.string.action_web_install_note);
        text3.setVisibility(View.VISIBLE);
        text4.setVisibility(View.VISIBLE);
        text5.setVisibility(View.GONE);
        text6.setVisibility(View.GONE);
        buttonWatch.setVisibility(View.VISIBLE);
        Utils.setViewText(buttonWatch, R.string.action_install);
        buttonWeb.setVisibility(View.VISIBLE);
        buttonSubscribe.setVisibility(View.GONE);
      } else if (nodesWithApp.size() < nodesAll.size()) {
        Utils.LogD(TAG, "Need install some");
        text1.setVisibility(View.VISIBLE);
        Utils.setViewText(text2, R.string.action_need_install_some);
        Utils.setViewText(text3, R.string.action_web_install_note);
        text3.setVisibility(View.VISIBLE);
        text4.setVisibility(View.VISIBLE);
        text5.setVisibility(View.GONE);
        text6.setVisibility(View.GONE);
        buttonWatch.setVisibility(View.VISIBLE);
        Utils.setViewText(buttonWatch, R.string.action_install);
        buttonWeb.setVisibility(View.VISIBLE);
        buttonSubscribe.setVisibility(View.GONE);
      } else {
        text1.setVisibility(View.GONE);
        Utils.setViewText(text2, R.string.action_installed_all_subs);
        Utils.setViewText(text3, R.string.action_manual_select_note);
        text3.setVisibility(View.VISIBLE);
        text4.setVisibility(View.VISIBLE);
        text5.setVisibility(View.VISIBLE);
        text6.setVisibility(View.VISIBLE);
        buttonWatch.setVisibility(View.VISIBLE);
        Utils.setViewText(buttonWatch, R.string.action_open_on_watch);
        buttonWeb.setVisibility(View.GONE);
        // Uses the live product name once billing is ready, otherwise the value kept in
        // Params.billProductName.
        if (billing.getState() == Billing.STATE.READY)
          Utils.setViewText(text6, billing.productName());
        else
          Utils.setViewText(text6, Params.billProductName.get());
        // DENY shows the purchase prompt and launch button; ALLOW shows the done text and keeps
        // the button only for subscriptions, where subscribeAction opens the deep link; any other
        // access hides the button and leaves text5 as it was.
        if (billing.getAccess() == Billing.ACCESS.DENY)
        {
          Utils.setViewText(text5, App.billingType == Billing.TYPE.SUBS ? R.string.bill_subs_need : R.string.bill_purchase_need);
          text5.setTextColor(getResources().getColor(R.color.colorAccent4));
          buttonSubscribe.setVisibility(View.VISIBLE);
          Utils.setViewText(buttonSubscribe, App.billingType == Billing.TYPE.SUBS ? R.string.bill_subs_launch : R.string.bill_purchase_launch);
        } else if (billing.getAccess() == Billing.ACCESS.ALLOW) {
          Utils.setViewText(text5, App.billingType == Billing.TYPE.SUBS ? R.string.bill_subs_done : R.string.bill_purchase_done);
          text5.setTextColor(getResources().getColor(R.color.colorAccent2));
          buttonSubscribe.setVisibility(App.billingType == Billing.TYPE.SUBS ? View.VISIBLE : View.GONE);
          Utils.setViewText(buttonSubscribe, R.string.bill_subs_settings);
        } else {
          buttonSubscribe.setVisibility(View.GONE);
        }
        allInstalled = true;
      }
    }
  };

  /**
   * Runs on the Timer thread and hands work to the main-thread handler with message 0.
   */
  class UpdateViewTask extends TimerTask {
    public void run() {
       handler.sendEmptyMessage(0);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Utils.LogD(TAG, "onCreate()");

    // App's context, locale and preferences name are set before the layout is inflated and its
    // texts are assigned.
    App.setContext(getApplicationContext());
    App.setLocale();
    App.setPrefsName(App.packageName + ".app");

    setContentView(R.layout.activity_main);

    text1 = findViewById(R.id.text1);
    Utils.setViewText(text1, App.billingType == Billing.TYPE.SUBS ? R.string.action_helper_subs : R.string.action_helper_purchase);
    text2 = findViewById(R.id.text2);
    Utils.setViewText(text2, R.string.action_checking);
    text3 = findViewById(R.id.text3);
    text4 = findViewById(R.id.text4);
    text5 = findViewById(R.id.text5);
    text6 = findViewById(R.id.text6);
    buttonWatch = findViewById(R.id.buttonOpenWatch);
    buttonWatch.setOnClickListener((v) -> openMarketOnDevices() );
    buttonWeb = findViewById(R.id.buttonOpenWeb);
    buttonWeb.setOnClickListener((v) -> openMarketOnWeb() );

    buttonSubscribe = findViewById(R.id.buttonSubscribe);
    buttonSubscribe.setOnClickListener((v) -> subscribeAction() );
    Utils.setViewText(buttonSubscribe, App.billingType == Billing.TYPE.SUBS ? R.string.bill_subs_launch : R.string.bill_purchase_launch);

    // Queues an immediate refresh; the handler ignores it unless the activity has become active by
    // the time the main thread handles it.
    updateViewTask.run();
    // The view is refreshed every 1000 ms from an initial delay of 0. onDestroy cancels the timer.
    updateViewTimer.scheduleAtFixedRate(updateViewTask, 0, 1000);
  }

  @Override
  public void onStart() {
    super.onStart();

    Utils.LogD(TAG, "onStart()");
    isActive = true;
  }

  @Override
  public void onStop() {
    super.onStop();

    Utils.LogD(TAG, "onStop()");
    isActive = false;
    billing.disconnect(false);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    Utils.LogD(TAG, "onDestroy()");
    // Stops further refresh messages; a cancelled Timer cannot be scheduled again.
    updateViewTimer.cancel();
  }

  @Override
  protected void onResume() {
    super.onResume();

    Utils.LogD(TAG, "onResume()");

    isActive = true;
    // Listeners are added on every resume and removed in onPause, so capability changes arrive
    // only while in the foreground.
    Wearable.getMessageClient(this).addListener(this);
    Wearable.getCapabilityClient(this).addListener(this, App.CAPABILITY_WEAR_APP);
    // Both lists are re-queried; until the results arrive the previous values stay in place.
    findDevicesAll();
    findDevicesWithApp();

    // A new Billing is built on every resume; its update callback drives execBillMessage.
    initBilling();
  }

  @Override
  protected void onPause() {
    super.onPause();

    isActive = false;

    Utils.LogD(TAG, "onPause()");

    Wearable.getMessageClient(this).removeListener(this);
    Wearable.getCapabilityClient(this).removeListener(this, App.CAPABILITY_WEAR_APP);
    // Clearing the callback before disconnecting stops bill messages from being sent after pause.
    billing.setUpdateFunc(null);
    billing.disconnect(false);
  }

  private void initBilling() {
    Utils.LogD(TAG, "initBilling()");
    billing = new Billing(this, () -> execBillMessage() );
  }

  @Override
  public void onMessageReceived(MessageEvent messageEvent) {
    Utils.LogD(TAG, "onMessageReceived: " + messageEvent);
  }

  /**
   * The capability listener is registered in onResume before initBilling, so billing can still be
   * null on the first resume and is checked here.
   */
  @Override
  public void onCapabilityChanged(CapabilityInfo info) {
    synchronized (this) {
      Utils.LogD(TAG, "onCapabilityChanged(): " + info);

      // Takes the node set straight from the event, then re-queries both lists so nodesAll catches
      // up with the change.
      nodesWithApp = info.getNodes();
      if ((billing != null) && (billing.getState() == Billing.STATE.READY))
        billing.update();
      findDevicesAll();
      findDevicesWithApp();
    }
  }

  private void findDevicesAll() {
    Utils.LogD(TAG, "findDevicesAll()");
    // On failure nodesAll keeps its previous value, null on the first run, which keeps the handler
    // in the checking state.
    Wearable.getNodeClient(this).getConnectedNodes()
      .addOnCompleteListener(new OnCompleteListener<List<Node>>() {
        @Override
        public void onComplete(Task<List<Node>> task) {
          if (task.isSuccessful()) {
            Utils.LogD(TAG, "Node request succeeded");
            nodesAll = task.getResult();
          } else {
            Utils.LogD(TAG, "Node request failed to return any results");
          }
        }
      });
  }

  private void findDevicesWithApp() {
    Utils.LogD(TAG, "findDevicesWithApp()");
    // FILTER_ALL returns every node with the capability, reachable or not, so this count can
    // exceed the connected count.
    Wearable.getCapabilityClient(this)
      .getCapability(App.CAPABILITY_WEAR_APP, CapabilityClient.FILTER_ALL)
        .addOnCompleteListener(new OnCompleteListener<CapabilityInfo>() {
          @Override
          public void onComplete(Task<CapabilityInfo> task) {
            if (task.isSuccessful()) {
              Utils.LogD(TAG, "Capability request succeeded.");
              CapabilityInfo capabilityInfo = task.getResult();
              nodesWithApp = capabilityInfo.getNodes();
              Utils.LogD(TAG, "Capable Nodes: " + nodesWithApp);
            } else {
              Utils.LogD(TAG, "Capability request failed to return any results.");
            }
          }
        });
  }

  /**
   * Shows an error toast and returns while either list is unknown; otherwise collects connected
   * nodes whose entry is absent from the capable set.
   */
  private void openMarketOnDevices() {
    Utils.LogD(TAG, "openMarketOnDevices()");

    ArrayList<Node> nodesWithoutApp = new ArrayList<Node>();
    if ((nodesAll == null) || (nodesWithApp == null)) {
      Utils.showToastUI(this, getApplicationContext(),
              (String) getApplicationContext().getResources().getText(R.string.action_open_error));
      return;
    }
    for (Node n:nodesAll)
      if (!nodesWithApp.contains(n))
        nodesWithoutApp.add(n);

    // A new single-thread executor per click runs the remote starts and their completion
    // listeners.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    RemoteActivityHelper remoteActivityHelper = new RemoteActivityHelper(getApplicationContext(), executor);
    // The same Play Store details intent for App.packageName is sent in both branches below.
    Intent onDeviceIntent = new Intent(Intent.ACTION_VIEW)
      .addCategory(Intent.CATEGORY_BROWSABLE)
      .setData(Uri.parse("market://details?id=" + App.packageName));

    // Example: with allInstalled false, connected {A, B} and capable {A}, the listing opens only
    // on B; when allInstalled is true or nothing is missing, it opens on every capable node
    // instead.
    if (!allInstalled && !nodesWithoutApp.isEmpty()) {
      Utils.LogD(TAG, "Number of nodes without app: " + nodesWithoutApp.size());
      for (Node node: nodesWithoutApp) {
        // One future per node; get() inside the listener rethrows a failed remote start, which
        // turns into an error toast.
        final ListenableFuture<Void> nodesWithoutAppFuture = remoteActivityHelper.startRemoteActivity(onDeviceIntent, node.getId());
          nodesWithoutAppFuture.addListener(() -> {
            boolean error = false;
            try {
              nodesWithoutAppFuture.get();
            } catch (Exception e) {
              Utils.LogD(TAG, "nodesWithoutApp error: " + e.getMessage());
              error = true;
            }
            if (error)
              Utils.showToastUI(this, getApplicationContext(),
                (String) getApplicationContext().getResources().getText(R.string.action_subscribe_error));
            },
            executor);
      }
    } else if (!nodesWithApp.isEmpty()) {
      Utils.LogD(TAG, "Number of nodes with app installed: " + nodesWithApp.size());
      for (Node node : nodesWithApp) {
        final ListenableFuture<Void> nodesWithAppFuture = remoteActivityHelper.startRemoteActivity(onDeviceIntent, node.getId());
          nodesWithAppFuture.addListener(() -> {
            boolean error = false;
            try {
                nodesWithAppFuture.get();
            } catch (Exception e) {
              Utils.LogD(TAG, "nodesWithApp error: " + e.getMessage());
              error = true;
            }
            if (error)
              Utils.showToastUI(this, getApplicationContext(),
                (String) getApplicationContext().getResources().getText(R.string.action_subscribe_error));
            },
            executor);
      }
    }
  }

  /**
   * Opens the Play Store web page for App.packageName through an ACTION_VIEW intent.
   */
  public void openMarketOnWeb() {
    Intent onWebIntent = new Intent(Intent.ACTION_VIEW,
      Uri.parse("https://play.google.com/web/store/apps/details"
              + "?id=" + App.packageName));
    startActivity(onWebIntent);
  }

  /**
   * If billing is missing or not ready, shows an error and rebuilds billing so a later tap can
   * retry; otherwise ALLOW opens the deep link and any other access launches the billing flow.
   */
  public void subscribeAction() {
    if ((billing == null) || (billing.getState() != Billing.STATE.READY)) {
      Utils.showToastUI(this, getApplicationContext(),
        (String) getApplicationContext().getResources().getText(R.string.action_subscribe_error));
      initBilling();
      return;
    }

    if (billing.getAccess() == Billing.ACCESS.ALLOW) {
      Utils.LogD(TAG, "subscribeAction DeepLink");
      Intent deepIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(billing.getDeepLink()));
      startActivity(deepIntent);
    } else {
      Utils.LogD(TAG, "subscribeAction launchBillingFlow");
      billing.launchBillingFlow(this);
    }
  }

  /**
   * Runs off the main thread because sendBillMessage blocks on Tasks.await, which must not be
   * called on the main thread.
   */
  private class BillMessageTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... args) {
      if ((nodesWithApp != null) && (!nodesWithApp.isEmpty())) {
        Utils.LogD(TAG, "BillMessageTask to number of nodes with app: " + nodesWithApp.size());
        for (Node node : nodesWithApp)
          sendBillMessage(node.getId());
      }
      return null;
    }
  }

  /**
   * The message path holds the data and the payload is empty, e.g. "<access>|<token>" when access
   * equals Billing.ACCESS_ALLOW and a purchase exists, otherwise "<access>|UNKNOWN".
   */
  private void sendBillMessage(String node) {
    Utils.LogD(TAG, "Send Message to node: " + node);

    String a = billing.getAccessStr();
    // Message path: "<access>|<purchase token or UNKNOWN>"
    String p = a + "|" + (a.equals(Billing.ACCESS_ALLOW) && (billing.getPurchase() != null) ? billing.getPurchase().getPurchaseToken() : "UNKNOWN");

    // Tasks.await blocks until the send completes and returns the request id that is logged.
    Task<Integer> sendTask = Wearable.getMessageClient(this).sendMessage(node, p, new byte[0]);
    try {
      Utils.LogD(TAG, "Message sent #" + node + " [" + a + "] " + Tasks.await(sendTask));
    } catch (ExecutionException exception) {
      Utils.LogE(TAG, "Task failed #" + node + " [" + a + "] " + exception);
    } catch (InterruptedException exception) {
      Utils.LogE(TAG, "Interrupt occurred #" + node + " [" + a + "] " + exception);
    } catch (Exception exception) {
      Utils.LogE(TAG, "Unknown error #" + node + " [" + a + "] " + exception);
    }
  }

  /**
   * Each billing update starts a new task; default AsyncTask.execute runs tasks one after another
   * on a shared background thread.
   */
  private void execBillMessage() {
      new BillMessageTask().execute();
  }
}
