/*
 * Lets the user switch between English and Vietnamese. The screen highlights the stored language,
 * and a click on the other button saves the new code, announces it on the event bus and closes the
 * host activity.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.ui.BaseFragment;

public class LanguageFragment extends BaseFragment implements View.OnClickListener {
    private Button btnVietNamese;
    private Button btnEnglish;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_language, container, false);
        ButterKnife.bind(this, mParent);
        btnVietNamese = ButterKnife.findById(mParent, R.id.com_gamota_btn_vietnamese);
        btnEnglish = ButterKnife.findById(mParent, R.id.com_gamota_btn_english);
        btnVietNamese.setOnClickListener(this);
        btnEnglish.setOnClickListener(this);
        
        setLanguage(preferenceHelper.getLang());

        // Any stored value other than "en" highlights the Vietnamese button. The selected button
        // gets the v6 vietnamese background with white text and the other gets the english
        // background with blue1 text, whichever language each button stands for.
        if(preferenceHelper.getLang().equals("en")){
            btnEnglish.setBackground(getContext().getResources().getDrawable(R.drawable.v6_com_gamota_button_bg_vietnamese));
            btnEnglish.setTextColor(getContext().getResources().getColor(R.color.white));
            btnVietNamese.setBackground(getContext().getResources().getDrawable(R.drawable.v6_com_gamota_button_bg_english));
            btnVietNamese.setTextColor(getContext().getResources().getColor(R.color.blue1));
        }else{
            btnVietNamese.setBackground(getContext().getResources().getDrawable(R.drawable.v6_com_gamota_button_bg_vietnamese));
            btnVietNamese.setTextColor(getContext().getResources().getColor(R.color.white));
            btnEnglish.setBackground(getContext().getResources().getDrawable(R.drawable.v6_com_gamota_button_bg_english));
            btnEnglish.setTextColor(getContext().getResources().getColor(R.color.blue1));
        }

        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.com_gamota_btn_english) {
            changLanguage("en");
        } else if (id == R.id.com_gamota_btn_vietnamese) {
            changLanguage("vi");
        }
    }

    /**
     * Does nothing when the chosen code matches the stored one, so tapping the current language
     * neither posts an event nor closes the screen. Otherwise the preference is written before the
     * "ChangeLanguageSuccess" post, and the activity finishes last.
     */
    private void changLanguage(String lang){
        if(!preferenceHelper.getLang().equals(lang)){
            preferenceHelper.setLang(lang);
            EventBus.getDefault().post(lang, "ChangeLanguageSuccess");
            getActivity().finish();
        }
    }
}
