/*
 * Runs OCR-style requests for an image file path through OcrRepository on the IO dispatcher inside
 * viewModelScope, so work is cancelled when the ViewModel is cleared. Every request reports
 * success text to textData and error messages to resultData, so observers watch both. scanIdCard
 * also reads and updates isFrontSide, which picks the card side.
 */
package fenvomex.viewmodel

import kotlinx.coroutines.Dispatchers
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.melrinix.app_real.model.RequestIDCardScanModel
import com.melrinix.app_real.model.WordsResult
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.OcrRepository

class PhotoGeneratingViewModel : BaseViewModel() {

    /**
     * 接口调取结果回调
     */
    val resultData = MutableLiveData<String>()

    /**
     * 接口返回成功后的结果
     */
    val textData = MutableLiveData<String>()

    /**
     * 下一次身份证扫描是否为正面
     */
    var isFrontSide = true

    /**
     * 接口返回的文字结果拼接成文本
     * @param list [List<WordsResult>]
     */
    private fun concatWords(list: List<WordsResult>): String {
        // Each entry gets a trailing newline, so ["A","B"] yields "A\nB\n" and an empty list
        // yields "".
        val text = StringBuffer()
        for (i in list) {
            text.append(i.words).append("\n")
        }
        return text.toString()
    }

    /**
     * 翻译扫描
     * @param filePath String
     * @param fromLetter String
     * @param toLetter String
     */
    fun translate(filePath: String, fromLetter: String, toLetter: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // postValue is needed because callbacks may arrive off the main thread; quick
                // successive posts can merge so observers see only the latest.
                OcrRepository.translateText(filePath, fromLetter, toLetter, onSuccess = {
                    textData.postValue(it)
                }, onError = {
                    resultData.postValue(it)
                })
            }
        }
    }

    /**
     * 文字扫描
     * @param filePath String
     */
    fun requestTextData(filePath: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                OcrRepository.recognizeWords(filePath, {
                    // Word results are joined into one newline-separated string before posting.
                    textData.postValue(concatWords(it))
                }, {
                    resultData.postValue(it)
                })
            }
        }
    }

    /**
     * 身份证扫描
     * @param filePath String
     */
    fun scanIdCard(filePath: String) {
        // The side is chosen and the flag cleared synchronously before launching, so two quick
        // calls go FRONT then BACK regardless of reply order; it returns to FRONT only when a
        // caller sets isFrontSide back to true.
        val requestModel: RequestIDCardScanModel = if (isFrontSide) {
            isFrontSide = false
            RequestIDCardScanModel(filePath, OcrRepository.CardSide.FRONT)
        } else {
            RequestIDCardScanModel(filePath, OcrRepository.CardSide.BACK)
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                OcrRepository.recognizeIdCard(requestModel, {
                    textData.postValue(it)
                }, {
                    resultData.postValue(it)
                })
            }
        }
    }

    /**
     * 普通扫描
     * @param filePath String
     */
    fun requestScanData(filePath: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Same success and error routing as the other requests.
                OcrRepository.scanFile(filePath, onSuccess = {
                    textData.postValue(it)
                }, onError = {
                    resultData.postValue(it)
                })
            }
        }
    }
}
