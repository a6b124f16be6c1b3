/*
 * Shows the user's saved recipient addresses loaded from the server and lets them add one, edit
 * one, delete one with a long press, or, in select mode, hand the tapped address back to the
 * calling screen. loadData and delete both go through doAsync: the progress dialog opens first,
 * the service call runs, then the callback closes the dialog and updates addressInfoList. The
 * adapter is built on that same list, so every change to it is followed by notifyDataSetChanged.
 * Coming back from the edit screen with RESULT_OK triggers a full reload.
 */
package com.pelvelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelix.adapter.MyAddressListAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.interfaces.DialogButtonsClickEventBack;
import com.pelvelix.model.MyAddressInfo;
import com.pelvelix.view.ConfirmDialog;
import com.pelvelix.view.ProgressDialogCustom;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceRequest;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.user.DelRecipientRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.UserAddressInfo;

import java.util.ArrayList;
import java.util.List;

public class MyAddressListActivity extends AbstractFragmentActivity implements View.OnClickListener,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener {
    private final String TAG = MyAddressListActivity.class.getSimpleName();
    /**
     * Request code used when opening MyAddressEditActivity, both for a new address and for an
     * existing one; onActivityResult reloads only when this code comes back with RESULT_OK.
     */
    private final int EDIT_ADDRESS = 20;
    private ProgressDialogCustom myProgressDialog;
    private PullToRefreshListView pullToRefreshListView;
    private MyAddressListAdapter adapter;
    /**
     * The adapter holds this exact list instance, so it is cleared and refilled in place and never
     * reassigned; a new list would leave the adapter showing stale rows.
     */
    private List<UserAddressInfo> addressInfoList = new ArrayList<UserAddressInfo>();

    private boolean isSelectModel = false;//是否为选择地址
    private long selectedId = 0;//选中的id

    private LinearLayout noDataLy;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_address_list);
        if(this.getIntent() != null){
            // Without the "selected_model" extra the screen opens in edit mode; "address_id"
            // defaults to 0 and is only passed on to the adapter.
            isSelectModel = getIntent().getBooleanExtra("selected_model",false);
            selectedId = getIntent().getLongExtra("address_id",0);
        }
        // Runs after setContentView so the view lookups succeed; it also starts the first load.
        findViewById();
    }

    public void findViewById(){
        ImageView btnView = (ImageView)findViewById(R.id.btn_back);
        btnView.setVisibility(View.VISIBLE);
        btnView.setOnClickListener(this);

        Button doneBtn = (Button)findViewById(R.id.btn_right);
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setBackgroundResource(R.drawable.transparent);
        doneBtn.setText(this.getResources().getString(R.string.btn_new_address));
        doneBtn.setOnClickListener(this);

        TextView topTitleView =(TextView)findViewById(R.id.title);
        topTitleView.setText(this.getString(R.string.my_address));

        noDataLy = (LinearLayout)findViewById(R.id.no_data);
        pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        // Pull-to-refresh is switched off, so the list changes only through loadData and delete.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // selectedId is given to the adapter once, at construction.
        adapter = new MyAddressListAdapter(this,addressInfoList,selectedId);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(this);
        // The long-press listener goes on the inner ListView returned by getRefreshableView.
        pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
        loadData();
    }

    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.btn_back:
                // RESULT_CANCELED tells a caller in select mode that no address was chosen.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_right:
                // No "address" extra is added, so the editor is opened for a new address.
                Intent intent = new Intent(MyAddressListActivity.this,MyAddressEditActivity.class);
                startActivityForResult(intent, EDIT_ADDRESS);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            default:
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The reported position is shifted by one before indexing, so position 1 selects
        // addressInfoList entry 0; onItemLongClick uses the same offset.
        UserAddressInfo addressInfo = addressInfoList.get(position - 1);
        MyAddressInfo myAddressInfo = new MyAddressInfo();
        myAddressInfo.setId(addressInfo.getId());
        myAddressInfo.setUid(addressInfo.getUid());
        myAddressInfo.setPhoneNumber(addressInfo.getPhoneNumber());
        myAddressInfo.setConsignee(addressInfo.getConsignee());
        myAddressInfo.setAddress(addressInfo.getAddress());
        myAddressInfo.setDistrict(addressInfo.getDistrict());
        myAddressInfo.setPostCode(addressInfo.getPostCode());
        myAddressInfo.setTel(addressInfo.getTel());
        // A null or false default flag becomes 0, and true becomes 1.
        myAddressInfo.setDef((addressInfo.getDef() != null && addressInfo.getDef()) ? 1 :0);
        Intent intent = new Intent(MyAddressListActivity.this,MyAddressEditActivity.class);
        intent.putExtra("address",myAddressInfo);
        // In select mode the same intent, carrying the "address" extra, goes back to the caller
        // through setResult and the editor is not opened.
        if(isSelectModel){
            setResult(RESULT_OK,intent);
            finish();
        }else{
            startActivityForResult(intent, EDIT_ADDRESS);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
        final UserAddressInfo addressInfo = addressInfoList.get(position-1);
        // The id is captured in a final local so the dialog callback can use it after this method
        // returns.
        final long aId = addressInfo.getId();
        Dialog dialog  = new ConfirmDialog(this, new DialogButtonsClickEventBack() {
            @Override
            public void okClick(Dialog dialog, Object object) {
                // The confirm dialog is dismissed before delete opens its progress dialog.
                dialog.dismiss();
                delete(aId);
            }
            @Override
            public void cancelClick(Object object) {
            }
        }, "确定删除地址?", "");
        dialog.show();
        // Returning true consumes the long press, so no item click follows it.
        return  true;
    }

    /**
     * Deletes one address on the server by id and, on success, removes it from the local list
     * instead of reloading everything.
     */
    private void delete(final long aId){
        doAsync(null,this,new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        },new Callable<ServiceResponse,String>(){
            @Override
            public ServiceResponse call(String... params) throws Exception {
                DelRecipientRequest request = new DelRecipientRequest();
                request.setId(aId);
                ServiceResponse response =  DefaultApiService.getDefaultApiService().delRecipient(request);
                return  response;
            }
        },new Callback<ServiceResponse>(){
            @Override
            public void onCallback(ServiceResponse response) {
                stopProgressDialog(0);
                // A null response, a null code or any nonzero code counts as failure, and the list
                // is left unchanged.
                if(response == null || response.getCode() == null || response.getCode() !=0 ){
                    Toast.makeText(MyAddressListActivity.this,MyAddressListActivity.this.getString(R.string.err_delete),Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(MyAddressListActivity.this,MyAddressListActivity.this.getString(R.string.success_delete),Toast.LENGTH_SHORT).show();
                    // Only the first entry with a matching id is removed; the break right after
                    // remove stops the loop before the for-each iterator advances over the changed
                    // list.
                    for (UserAddressInfo userAddressInfo : addressInfoList){
                        if(userAddressInfo.getId() == aId){
                            addressInfoList.remove(userAddressInfo);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Removing the last address shows the empty view. It is hidden again only by a
                    // later loadData that returns data.
                    if(addressInfoList.size() == 0){
                        noDataLy.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Fetches every recipient address with a plain ServiceRequest and replaces the list contents
     * with the result.
     */
    private void loadData(){
        doAsync(null,this,new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
                startProgressDialog(0);
            }
        },new Callable<ServiceResponse<UserAddressInfo[]>,String>(){
            @Override
            public ServiceResponse<UserAddressInfo[]> call(String... params) throws Exception {
                ServiceRequest request = new ServiceRequest();
                ServiceResponse<UserAddressInfo[]> response =  DefaultApiService.getDefaultApiService().queryRecipient(request);
                return  response;
            }
        },new Callback<ServiceResponse<UserAddressInfo[]>>(){
            @Override
            public void onCallback(ServiceResponse<UserAddressInfo[]> response) {
                stopProgressDialog(0);
                // On any failure, including a null data array, the empty view is shown and the
                // current rows stay as they were.
                if(response == null || response.getCode() == null || response.getCode() !=0 || response.getData() ==null){
                    noDataLy.setVisibility(View.VISIBLE);
                }else {
                    // An empty array shows the empty view; a non-empty one hides it.
                    noDataLy.setVisibility(response.getData().length == 0 ? View.VISIBLE : View.GONE);
                    UserAddressInfo[] arr = response.getData();
                    // Clearing first stops reloads after an edit from adding the same addresses
                    // twice.
                    addressInfoList.clear();
                    for(UserAddressInfo userAddressInfo : arr){
                        addressInfoList.add(userAddressInfo);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or any other request code leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == EDIT_ADDRESS) {
            loadData();
        }
    }

    @Override
    public void startProgressDialog(int pageIndex) {
        // The dialog is created once and reused; the isShowing check prevents a second show when a
        // load and a delete overlap.
        if(myProgressDialog == null){
            myProgressDialog = new ProgressDialogCustom(this);
            myProgressDialog.setMessage("");
        }
        if(!myProgressDialog.isShowing()){
            myProgressDialog.show();
        }
    }

    @Override
    public void stopProgressDialog(int pageIndex) {
        // The null check allows stop to be called before any start.
        if(myProgressDialog != null){
            myProgressDialog.dismiss();
        }
    }
    @Override
    public void finish() {
        super.finish();
        // Every finish path, including the back button and select mode, plays the reverse slide
        // animation.
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key cancels the same way as the back button; other keys are not handled
            // here and return false.
            setResult(RESULT_CANCELED);
            finish();
        }
        return false;
    }


}
