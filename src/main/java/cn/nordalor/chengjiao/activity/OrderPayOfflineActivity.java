/*
 * Lets the user report an offline payment for an order. The order arrives as a serialized
 * OrderPayVo extra, the user picks a bank from Configs.bankType, and attaches a proof image taken
 * with the camera or chosen from the gallery. Tapping the image starts the pick, and
 * onActivityResult hands the returned path to bindImageView, which shows the image and keeps the
 * File that submitPayOffline uploads with the chosen bank name. When the upload succeeds, the
 * activity finishes with RESULT_OK and returns the pay record id.
 */
package cn.nordalor.chengjiao.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import cn.nordalor.base.BaseActivty;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.vo.HeadersVo;
import cn.nordalor.chengjiao.vo.OrderPayVo;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.configs.Configs;
import cn.nordalor.util.CameraUtils;
import cn.nordalor.util.GetWebUtils;
import cn.nordalor.util.Utils;

import java.io.File;

import org.xutils.x;

public class OrderPayOfflineActivity extends BaseActivty {

    private Spinner bankSpinner;
    private ImageView proofImage;
    private Button toSubmitBtn;
    /**
     * Read once in onCreate and dereferenced in submitPayOffline, so the starter must put it under
     * INTENT_EXTRA_ORDER_PAY.
     */
    private OrderPayVo orderPay;
    /**
     * Set only by bindImageView when a non-null path comes back; a later pick replaces it.
     */
    private File proofImageFile;

    public static final String INTENT_EXTRA_ORDER_PAY = "order_pay";
    private static final int RequestCode_PickProofImage = 1000;  //表单相片的intentrequest标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_order_pay_offline);
        initTopBarForLeft("线下支付");

        orderPay = (OrderPayVo) getIntent().getSerializableExtra(INTENT_EXTRA_ORDER_PAY);

        bankSpinner = (Spinner) findViewById(R.id.order_pay_bank_spinner);
        String[] bankType = Configs.bankType;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, bankType);
        bankSpinner.setAdapter(adapter);

        proofImage = (ImageView) findViewById(R.id.order_pay_proof_image);
        proofImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera or gallery result comes back through onActivityResult under
                // CameraUtils' request codes.
                Utils.getCameraPick(OrderPayOfflineActivity.this);
            }
        });
        toSubmitBtn = (Button) findViewById(R.id.order_pay_offline_action_button);
        toSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is on the ImageView's drawable, not on proofImageFile.
                if (proofImage.getDrawable() == null) {
                    toast("请上传支付凭证");
                } else {
                    submitPayOffline();
                }
            }
        });
    }

    protected void submitPayOffline() {

        // Without a saved token nothing is uploaded, and the login screen opens instead.
        final TokenVo token = Utils.getTokenVo(this);
        if (token != null) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("正在上传...");
            pd.show();
            // Disabled while the upload runs, so a second tap cannot send a second request.
            toSubmitBtn.setEnabled(false);
            HeadersVo header = new HeadersVo(token.getToken(), token.getUserId());
            // Sends the order id, the pay record id, the bank name shown in the spinner and the
            // proof file, in that order.
            GetWebUtils.offlinePay(header, orderPay.getOrderId(), orderPay.getId(), (String) bankSpinner.getSelectedItem(), proofImageFile,
                    new GetWebUtils.isLoadDataListener() {
                        @Override
                        public void loadComplete(int errCode, Object data) {
                            if (errCode == 0) {
                                pd.dismiss();
                                toSubmitBtn.setEnabled(true);
                                Intent passIntent = new Intent();
                                // The caller gets the pay record id back under "payid", together
                                // with RESULT_OK.
                                passIntent.putExtra("payid", orderPay.getId());
                                setResult(RESULT_OK, passIntent);
                                finish();
                            }
                        }
                    });
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //相机返回数据
        if (requestCode == CameraUtils.REQUEST_CODE_CAMERA &&
                resultCode == RESULT_OK) { // 取图片成功
            bindImageView(CameraUtils.dealCameraData(data));

        } else if (requestCode == CameraUtils.REQUEST_CODE_GALLERY &&
                resultCode == RESULT_OK) { // 从相册取图片
            bindImageView(CameraUtils.dealGalleryData(data));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null path from CameraUtils leaves both the shown image and the file to upload unchanged.
     */
    private void bindImageView(String path) {
        if (path != null) {
            // The same path both feeds the xUtils image loader and becomes the file to upload, so
            // the picture shown is the one sent.
            x.image().bind(proofImage, path);
            proofImageFile = new File(path);
        }
    }
}
