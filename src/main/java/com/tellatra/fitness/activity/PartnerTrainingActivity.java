/*
 * Shows one of three partner-training lists, each a PartnerTrainingFragment built with index 0, 1
 * or 2, switched by a radio group, and opens a coach picker from the header. The starting tab
 * comes from the int extra passed to start. onCreate either adds the three fragments or, on
 * recreation, looks them up again by tag, then checks the matching radio button, which runs
 * onCheckedChanged to show that tab. The header's right button opens a bottom sheet whose confirm
 * button starts JoinSparringActivity with the picked choice.
 */
package com.tellatra.fitness.activity;

import a.b.c.activity.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.fragment.PartnerTrainingFragment;

public class PartnerTrainingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Despite the key's text, it carries the int tab type read back in onCreate.
     */
    public static final String ARG_TYPE = "arg_title";

    public static void start(Context context, int type) {
        Intent starter = new Intent(context, PartnerTrainingActivity.class);
        starter.putExtra(ARG_TYPE, type);
        context.startActivity(starter);
    }

    private RadioGroup rg;
    /**
     * Expected to be 0, 1 or 2; any other value leaves no button checked by onCreate and no tab
     * switch is triggered.
     */
    private int type = 0;
    /**
     * Built with the activity; on recreation these instances are replaced by the ones the fragment
     * manager restored.
     */
    private Fragment[] fragments = new Fragment[]{
            PartnerTrainingFragment.newInstance(0),
            PartnerTrainingFragment.newInstance(1),
            PartnerTrainingFragment.newInstance(2)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_training);

        type = this.getIntent().getIntExtra(ARG_TYPE, 0);

        new HeaderManager().init(mActivity)
                .title("健身圈")
                .right0(R.mipmap.ic_feilianrenzheng_bai_72x72,"", new HeaderManager.HeaderCallback() {
                    @Override
                    public void callback(int viewType, HeaderManager headerManager) {
                        final BottomSheetDialog dialog = new BottomSheetDialog(mActivity);
                        View view = View.inflate(mActivity, R.layout.dialog_sex, null);
                        TextView tvSave = ((TextView) view.findViewById(R.id.tv_save));
                        tvSave.setText("确定");
                        final NumberPicker np = ((NumberPicker) view.findViewById(R.id.numberPicker));
                        String[] sex = {"男神教练", "女神教练"};
                        np.setDisplayedValues(sex);
                        np.setMinValue(0);
                        // The picker runs from 0 to 1, one value per label above.
                        np.setMaxValue(sex.length - 1);
                        tvSave.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picker value is shifted by one before passing on, so the
                                // first label sends 1 and the second sends 2.
                                JoinSparringActivity.start(mActivity,np.getValue()+1);
                                dialog.dismiss();

                            }
                        });
                        dialog.setContentView(view);
                        dialog.show();

                    }
                });


        if (savedInstanceState != null) {
            // recreated: the restored tabs are reused, not added again
            for (int i = 0; i < fragments.length; i++) {
                // Tags must match the "partner0" to "partner2" names used when adding below;
                // findFragmentByTag gives null for a tag it does not find.
                fragments[i] = getSupportFragmentManager().findFragmentByTag("partner" + i);
            }
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.partner_fl_container, fragments[0], "partner0")
                    .add(R.id.partner_fl_container, fragments[1], "partner1")
                    .add(R.id.partner_fl_container, fragments[2], "partner2")
                    .show(fragments[0])
                    .hide(fragments[1])
                    .hide(fragments[2])
                    .commit();
        }

        rg = (RadioGroup) findViewById(R.id.partner_rg);
        rg.setOnCheckedChangeListener(this);

        // Checking a button fires onCheckedChanged, which shows the tab; for example type 1 checks
        // partner_rb_2, which shows fragments[1] and hides the other two.
        switch (type){
            case 0:
                rg.check(R.id.partner_rb_1);
                break;
            case 1:
                rg.check(R.id.partner_rb_2);
                break;
            case 2:
                rg.check(R.id.partner_rb_3);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than rb_3 or rb_2, including the -1 a RadioGroup sends when its selection
        // is cleared, falls through to showing the first tab.
        if (checkedId == R.id.partner_rb_3) {
            getSupportFragmentManager().beginTransaction()
                    .hide(fragments[0])
                    .hide(fragments[1])
                    .show(fragments[2])
                    .commit();
        } else if (checkedId == R.id.partner_rb_2) {
            getSupportFragmentManager().beginTransaction()
                    .hide(fragments[0])
                    .show(fragments[1])
                    .hide(fragments[2])
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .show(fragments[0])
                    .hide(fragments[1])
                    .hide(fragments[2])
                    .commit();
        }
    }
}
