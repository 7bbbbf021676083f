package ui.login

import com.welveza.core4.mvp.MvpView

/**
 * A view bound to a [BasePresenter].
 */
interface ContentIoService<P> : MvpView<P>
