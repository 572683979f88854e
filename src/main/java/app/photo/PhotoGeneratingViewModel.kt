/*
 * Runs OCR requests through OcrRepository on the IO dispatcher and publishes the results as
 * LiveData. Each request launches in viewModelScope, so the work is tied to this view model's
 * lifetime. Errors always go to textResult. QR code and plain-text results are first joined into
 * newline-separated strings and posted to qrCodeResult, while universal results are posted as
 * models.
 */
package app.photo

import kotlinx.coroutines.Dispatchers
import base.BaseViewModel
import repository.OcrRepository
import repository.OcrRepository.CardSide
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melrinix.app_real.model.QRCodeModel
import com.melrinix.app_real.model.RequestIDCardScanModel
import com.melrinix.app_real.model.UniversalModel
import com.melrinix.app_real.model.WordsResult
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotoGeneratingViewModel: BaseViewModel() {
    val textResult: MutableLiveData<String> = MutableLiveData() //结果
    val qrCodeResult: MutableLiveData<String> = MutableLiveData() //结果
    /**
     * Receives the UniversalModel unchanged, unlike the string-joining paths.
     */
    val universalResult: MutableLiveData<UniversalModel> = MutableLiveData()
    // 第一次识别身份证正面，之后识别反面
    private var frontPending = true


    /**
     * Appends every text of every code result, each followed by '\n', so codes with texts ["a"]
     * and ["b","c"] give "a\nb\nc\n". A null model or null codes_result throws.
     */
    private fun joinQrCodeTexts(model: QRCodeModel?): String {
        var sb = StringBuffer()
        for (item in model?.codes_result!!) {
            for (item in item.text) { // 循环输出
                sb.append(item).append('\n')
            }
        }
        return sb.toString()
    }

    fun requestIdentityData(filePath: String) {
        // Only the first call scans the FRONT side, because frontPending is never reset here.
        // Every later call requests the BACK side.
        val model = if (frontPending) {
            frontPending = false
            RequestIDCardScanModel(filePath, CardSide.FRONT)
        } else {
            RequestIDCardScanModel(filePath, CardSide.BACK)
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The callbacks use postValue, which is safe to call from the IO thread rather
                // than only the main thread.
                OcrRepository.recognizeIdentity(
                    model,
                    { qrCode -> qrCodeResult.postValue(qrCode) },
                    { error -> textResult.postValue(error) }
                )
            }
        }
    }

    /**
     * Each entry's words gets a trailing newline, and a null list throws.
     */
    private fun joinWords(list: List<WordsResult>?): String {
        var sb = StringBuffer()
        for (item in list!!) {
            sb.append(item.words).append("\n")
        }
        return sb.toString()
    }

    //通用文字识别
    fun requestUniversalData(filePath: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                OcrRepository.recognizeUniversal(
                    filePath,
                    { universalResult.postValue(it) },
                    { error -> textResult.postValue(error) }
                )
            }
        }
    }


    fun requestTextData(filePath: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Plain-text results share qrCodeResult with QR code recognition, so observers
                // cannot tell which request produced a value.
                OcrRepository.recognizeText(
                    filePath,
                    { qrCodeResult.postValue(joinWords(it)) },
                    { error -> textResult.postValue(error) }
                )
            }
        }
    }

    //二维码识别
    fun requestQRCodeData(filePath: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                OcrRepository.recognizeQrCode(
                    filePath,
                    { qrCode ->
                        qrCodeResult.postValue(joinQrCodeTexts(qrCode))
                    },
                    { error -> textResult.postValue(error) }
                )
            }
        }
    }
}
