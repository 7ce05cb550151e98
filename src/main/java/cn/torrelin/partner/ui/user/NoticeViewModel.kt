/*
 * Holds the paging state for the notice list and turns each page or id request into a repository
 * call, through switchMap on trigger LiveData.
 */
package cn.torrelin.partner.ui.user

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import cn.torrelin.partner.dao.NoteEntity
import cn.torrelin.partner.model.PageSizeVo
import cn.torrelin.partner.repository.UserRepository
import cn.torrelin.partner.vo.Resource

import com.biz.base.BaseViewModel
import com.biz.model.AbsentLiveData

class NoticeViewModel(application: Application) : BaseViewModel(application) {

    val userRepository = UserRepository.Singleton.userRepository
    /**
     * The page is 1-based: gets and search reset it to 1, and getMore pre-increments it, so the
     * first getMore asks for page 2.
     */
    var page = 1L
    /**
     * Sent with every list request; only search changes it, so gets keeps the last key.
     */
    var key = ""
    private val _get = MutableLiveData<Long>()
    private val _getMore = MutableLiveData<Long>()
    private val _getNotices = MutableLiveData<Long>()
    val notices: LiveData<Resource<PageSizeVo<NoteEntity>>> =
        Transformations.switchMap(_getNotices) {
            // A null trigger maps to AbsentLiveData; any other value requests that page, 20 rows,
            // with the current key.
            if (null == it) AbsentLiveData.create()
            else userRepository.notice(key,it, 20)
        }
    val noticeMores: LiveData<Resource<PageSizeVo<NoteEntity>>> =
        Transformations.switchMap(_getMore) {
            if (null == it) AbsentLiveData.create()
            else userRepository.notice(key,it, 20)
        }

    val notice: LiveData<Resource<NoteEntity>> =
        Transformations.switchMap(_get) {
            if (null == it) AbsentLiveData.create()
            else userRepository.notice(it)
        }

    fun search(key :String){
        this.page = 1
        this.key = key

        _getNotices.value = page
    }

    fun get(id: Long) {
        _get.value = id
    }

    fun getMore() {
        _getMore.value = ++page
    }

    fun gets() {
        this.page = 1
        // Setting 1 again still emits, so each refresh starts a new repository call.
        _getNotices.value = page
    }
}
