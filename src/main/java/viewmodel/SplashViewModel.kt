/*
 * Holds the splash screen's two backend calls, config and user creation. Each runs on the IO
 * dispatcher in viewModelScope, so it stops when the view model is cleared. Each posts its parsed
 * BaseResponse to its LiveData, which screens read through the getters. A failed call is only
 * logged, so its LiveData gets no value.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.blankj.utilcode.util.GsonUtils
import com.melrinix.common.R
import com.melrinix.common.api.ApiClient
import com.melrinix.common.api.base.BaseResponse
import com.melrinix.common.model.ConfigModel
import com.melrinix.common.model.ConfigModelReq
import com.melrinix.common.model.CreateUserReq
import com.melrinix.common.model.UserInfoModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.Logger

class SplashViewModel : BaseViewModel() {

    private val configData = MutableLiveData<BaseResponse<ConfigModel>>()
    private val userInfoData = MutableLiveData<BaseResponse<UserInfoModel>>()

    fun getConfigData(): LiveData<BaseResponse<ConfigModel>> = configData

    fun getUserInfoData(): LiveData<BaseResponse<UserInfoModel>> = userInfoData

    /** Fetches a config profile of the backend. */
    fun getConfig(req: ConfigModelReq) = request("config", req, ConfigModel::class.java, configData)

    /** Uploads the user; the backend answers its user info. */
    fun createUser(req: CreateUserReq) = request("user/create", req, UserInfoModel::class.java, userInfoData)

    private fun <T> request(path: String, body: Any, type: Class<T>, result: MutableLiveData<BaseResponse<T>>) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val answer = ApiClient.post(R.string.api_base_url, path, body)
                // getType builds BaseResponse<T>, so data is parsed as T rather than a map;
                // postValue is used because this runs on a background thread.
                result.postValue(GsonUtils.fromJson(answer, GsonUtils.getType(BaseResponse::class.java, type)))
            } catch (e: Exception) {
                Logger.d(e.message)
            }
        }
    }
}
