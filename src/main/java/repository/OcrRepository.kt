/*
 * Sends images to the OCR service and turns its JSON answers into the app's models. Every public
 * call goes through request, which base64-encodes the file and posts it with any extra parameters
 * to ocr/<kind>. It then parses one shared Answer shape and calls either onError or the kind's
 * handler. The call blocks the caller's thread, and both callbacks run on that thread.
 */
package repository

import android.util.Base64
import com.blankj.utilcode.util.GsonUtils
import com.melrinix.app_real.model.QRCodeModel
import com.melrinix.app_real.model.RequestIDCardScanModel
import com.melrinix.app_real.model.UniversalModel
import com.melrinix.app_real.model.WordsResult
import com.melrinix.common.R
import com.melrinix.common.api.ApiClient
import java.io.File

/**
 * The OCR service: each call sends the image at a path and blocks until [onSuccess] has the parsed
 * answer, or onError the service's or the connection's message.
 */
object OcrRepository {

    /**
     * Sent by name, as FRONT or BACK, in the side parameter.
     */
    enum class CardSide { FRONT, BACK }

    /**
     * One shape for every kind: a field the answer lacks stays null, and a set error_msg marks a
     * failure.
     */
    private class Answer(
        val words_result: List<WordsResult>?,
        val codes_result: List<QRCodeModel.Code>?,
        val side: String?,
        val error_msg: String?
    )

    /** The side, then each line read on it. */
    fun recognizeIdentity(model: RequestIDCardScanModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
        request("idcard", model.filePath, onError, "side" to model.side.name) {
            /**
             * The answer's side is the first line: side S with words A and B gives S, A and B on
             * three lines.
             */
            onSuccess(it.side + "\n" + lines(it))
        }

    /**
     * The same call as recognizeIdentity, under another name.
     */
    fun recognizeIdCard(model: RequestIDCardScanModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
        recognizeIdentity(model, onSuccess, onError)

    fun recognizeUniversal(filePath: String, onSuccess: (UniversalModel) -> Unit, onError: (String) -> Unit) =
        request("general", filePath, onError) { onSuccess(UniversalModel(it.words_result.orEmpty())) }

    fun recognizeText(filePath: String, onSuccess: (List<WordsResult>) -> Unit, onError: (String) -> Unit) =
        request("text", filePath, onError) { onSuccess(it.words_result.orEmpty()) }

    fun recognizeWords(filePath: String, onSuccess: (List<WordsResult>) -> Unit, onError: (String) -> Unit) =
        recognizeText(filePath, onSuccess, onError)

    fun recognizeQrCode(filePath: String, onSuccess: (QRCodeModel) -> Unit, onError: (String) -> Unit) =
        request("qrcode", filePath, onError) { onSuccess(QRCodeModel(it.codes_result.orEmpty())) }

    /** The text read, translated from the language [from] to [to] ("en", "es"), line by line. */
    fun translateText(
        filePath: String, from: String, to: String, onSuccess: (String) -> Unit, onError: (String) -> Unit
    ) = request("translate", filePath, onError, "from" to from, "to" to to) { onSuccess(lines(it)) }

    /** The text of a scanned document, line by line. */
    fun scanFile(filePath: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
        request("scan", filePath, onError) { onSuccess(lines(it)) }

    /**
     * A missing words_result yields an empty string; each entry becomes one line.
     */
    private fun lines(answer: Answer) = answer.words_result.orEmpty().joinToString("\n") { it.words }

    private fun request(
        kind: String, filePath: String, onError: (String) -> Unit, vararg params: Pair<String, String>,
        onAnswer: (Answer) -> Unit
    ) {
        val answer = try {
            // Adding pairs to a map lets a later pair replace an earlier key, so a param named
            // image would replace the picture.
            val body = mapOf("image" to Base64.encodeToString(File(filePath).readBytes(), Base64.NO_WRAP)) + params
            GsonUtils.fromJson(ApiClient.post(R.string.ocr_base_url, "ocr/$kind", body), Answer::class.java)
        } catch (e: Exception) {
            // Read, network and parse failures all land here; an exception with no message falls
            // back to its toString.
            onError(e.message ?: e.toString())
            return
        }
        // onAnswer runs outside the try, so an exception thrown by a success callback reaches the
        // caller rather than onError.
        if (answer.error_msg != null) onError(answer.error_msg) else onAnswer(answer)
    }
}
