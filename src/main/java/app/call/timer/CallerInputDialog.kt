/*
 * Shows a dialog that collects one line of text and hands it to a Listener on confirm. The
 * constructor's mode picks how the single field ggwhbqe is set up in onCreate: 0 for free text up
 * to 8 characters, 1 for digits up to 11. A watcher strips spaces as they arrive, oyxgx checks the
 * text and confirms, and hjije_iibc only dismisses.
 */
package app.call.timer

import android.animation.AnimatorSet
import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import common.core.utils.StringUtils
import common.util.core.ToastUtils
import app.dialog2.BaseDialog
import app.util.view.applyInsets
import common.util.core.bindClick
import com.xy.camera.sweetpatty.R
import kotlinx.android.synthetic.main.dialog_caller.*

class CallerInputDialog(private val activity: Activity, private val mode: Int) : BaseDialog(activity) {

    // Set through setListener and null until then, in which case confirming just dismisses.
    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_caller
    }

    override fun onCreate() {
        applyInsets(activity, orjqib_iakelhl, 1)

        // Any mode other than 0 or 1 leaves the label, hint, filters and input type as the layout
        // defines them.
        when(mode){
            0 ->{
                dqvldch_hfczsip.text="来电人"
                ggwhbqe.hint="请输入来电人"
                ggwhbqe.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
                ggwhbqe.inputType = InputType.TYPE_CLASS_TEXT
            }
            1 ->{
                dqvldch_hfczsip.text="来电号码"
                ggwhbqe.hint="请输入来电号码"
                ggwhbqe.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                ggwhbqe.inputType = InputType.TYPE_CLASS_NUMBER
            }
        }

        // Strip any spaces typed or pasted into the field
        ggwhbqe?.addTextChangedListener(object :TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var string = s.toString()
                if(string.contains(" ")){
                    // For example "ab c" splits into "ab" and "c" and is written back as "abc".
                    var split = s?.toString()?.split(" ")
                    var stringBuffer = StringBuffer()
                    for(str in split!!){
                        stringBuffer.append(str)
                    }
                    // Setting the text fires onTextChanged again, but the new text has no spaces,
                    // so it stops after one extra pass.
                    ggwhbqe?.setText(stringBuffer.toString())
                    ggwhbqe?.setSelection(start)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        oyxgx.bindClick{
            // When nothing was typed in mode 0 or 1, a toast is shown and the dialog stays open.
            if(StringUtils.isEmpty(ggwhbqe.text.toString())){
                when(mode){
                    0 ->{
                        ToastUtils.show("请输入来电人!")
                        return@bindClick
                    }
                    1 ->{
                        ToastUtils.show("请输入来电号码!")
                        return@bindClick
                    }
                }
            }
            // In modes other than 0 or 1 an empty string can reach onConfirm.
            listener?.onConfirm(ggwhbqe.text.toString())
            dismiss()
        }

        hjije_iibc.bindClick { dismiss() }
    }

    // No animator is supplied for entering or exiting.
    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    override fun getDimAmount(): Float {
        return 1f
    }

    interface Listener {
        fun onConfirm(text: String)
    }
}
