package com.melrinix.app_real.model

import repository.OcrRepository.CardSide

class QRCodeModel(val codes_result: List<Code>) {
    /** One code found in the image; its text, line by line. */
    class Code(val text: List<String>)
}

class RequestIDCardScanModel(val filePath: String, val side: CardSide)

class UniversalModel(val words_result: List<WordsResult>)

class WordsResult(val words: String)
