/*
 * Navigator gives each place string its own single-shot live event and uses it to pass navigation
 * actions from a place to the controllers connected there. The navigate method posts an Action to
 * the sending place's event. Each observer set up by connect then filters the action by place and
 * picks a Conductor router. It can also link a target controller before it applies the transaction
 * mode. Both methods create events lazily through the same lookup, so they share one event object
 * per place until disconnect drops it.
 */
package com.welveza.core4.conductor.mvvm.navigation

import com.welveza.android.conductor.util.ConductorUtil
import com.welveza.core4.conductor.mvvm.lifecycle.LifecycleController
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.SingleLiveEvent
import androidx.lifecycle.Observer
import android.view.ViewGroup

class Navigator {

    /**
     * One event per place, keyed by the place string passed to connect, navigate and disconnect.
     */
    private val navEvents: MutableMap<String, SingleLiveEvent<Action>> = mutableMapOf()

    private fun navEventForPlace(place: String): SingleLiveEvent<Action> {
        // The lookup creates a missing event, so connect and navigate can be called in either
        // order and still reach the same instance.
        return navEvents.getOrPut(place, { SingleLiveEvent() })
    }

    fun connect(controller: LifecycleController, place: String) {
        val navLiveData = navEventForPlace(place)
        navLiveData.observe(controller, Observer { action ->
            if (action == null) return@Observer
            // The event is shared by the place, so an action whose validPlaces excludes this place
            // is dropped here without an error.
            if (action.validPlaces != null && !(action.validPlaces.contains(place))) return@Observer

            action.transaction?.let {
                // Transactions need a tag because targets and PopTo find controllers on a router
                // by tag; a missing tag throws IllegalArgumentException.
                require(it.tag() != null) { "Developer error: Transaction does not have a tag (set to destination Place.name)" }
            }

            // For example, Child(containerId) searches the controller's own view for that
            // container and asks for a child router, with an optional router tag; it throws if the
            // view is not inflated or holds no such id.
            val router = when (val transactionRouter = action.router) {
                TransactionRouter.Current -> controller.router
                TransactionRouter.Root -> ConductorUtil.getRootController(controller).router
                TransactionRouter.Parent -> controller.parentController?.router
                        ?: throw IllegalStateException("Navigation action router is ${action.router} but this controller has no parent")
                is TransactionRouter.Child -> {
                    val container = controller.view?.findViewById<ViewGroup>(transactionRouter.childRouterContainerId)
                            ?: throw IllegalArgumentException("No view with id found for child router! Origin Place=$place")
                    controller.getChildRouter(container, transactionRouter.childRouterTag)
                }
            }

            // The target is looked up by tag on the router chosen above; if no controller has that
            // tag, the transaction keeps its existing target.
            action.targetPlace?.let { targetPlace ->
                router.getControllerWithTag(targetPlace)?.let { target ->
                    action.transaction?.controller?.targetController = target
                }
            }

            // Push, ReplaceCurrent and ReplaceRoot need a transaction and throw
            // NullPointerException without one, while the pop modes and Deeplink ignore it.
            when (val mode = action.mode) {
                is TransactionMode.PopTo -> router.popToTag(mode.place, mode.changeHandler)
                is TransactionMode.PopToRoot -> router.popToRoot(mode.changeHandler)
                TransactionMode.PopCurrent -> router.popCurrentController()
                TransactionMode.Push -> router.pushController(action.transaction!!)
                TransactionMode.ReplaceCurrent -> router.replaceTopController(action.transaction!!)
                TransactionMode.ReplaceRoot -> router.setRoot(action.transaction!!)
                is TransactionMode.Deeplink -> router.setBackstack(mode.backstack, mode.changeHandler)
            }
        })
    }

    /**
     * Only the map entry goes away, so a later navigate for this place creates a new event that
     * controllers connected earlier do not observe.
     */
    fun disconnect(place: String) {
        navEvents.remove(place)
    }

    /**
     * Unlike the observer's silent filter, a disallowed sender fails at once with
     * IllegalArgumentException.
     */
    fun navigate(action: Action, from: String) {
        if (action.validPlaces != null && !(action.validPlaces.contains(from))) {
            throw IllegalArgumentException("Navigation action ${Action::class.java.simpleName} not supported from [$from]")
        }
        navEventForPlace(from).value = action
    }

    /**
     * Navigation action dispatched via [navigate]
     *
     * @param transaction See [RouterTransaction]
     * @param mode See [TransactionMode], default is [TransactionMode.Push]
     * @param router See [TransactionRouter], default is [TransactionRouter.Current]
     * @param validPlaces Restrict navigation to a set of valid places (ignore actions from any other places)
     * @param targetPlace Set the target controller for given RouterTransaction
     */
    data class Action(
            val transaction: RouterTransaction? = null,
            val mode: TransactionMode = TransactionMode.Push,
            val router: TransactionRouter = TransactionRouter.Current,
            val validPlaces: Array<String>? = null,
            val targetPlace: String? = null
    ) {
        companion object {
            /**
             * Back carries no transaction, which is safe because PopCurrent never reads one.
             */
            fun back(router: TransactionRouter = TransactionRouter.Current): Action {
                return Action(mode = TransactionMode.PopCurrent, router = router)
            }
        }

        /**
         * The default data class equality would compare the array by reference and the transaction
         * by identity, so this compares the transaction by tag and validPlaces by content. Two
         * actions whose different transactions are both tagged "home" are therefore equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Action) return false

            if (transaction != null) {
                if (other.transaction == null) return false
                if (transaction.tag() != other.transaction.tag()) return false
            } else if (other.transaction != null) return false
            if (mode != other.mode) return false
            if (router != other.router) return false
            if (validPlaces != null) {
                if (other.validPlaces == null) return false
                if (!validPlaces.contentEquals(other.validPlaces)) return false
            } else if (other.validPlaces != null) return false
            if (targetPlace != other.targetPlace) return false

            return true
        }

        override fun hashCode(): Int {
            // A null tag hashes to 0, and content hashing keeps the hash consistent with equals.
            var result = transaction?.tag().hashCode()
            result = 31 * result + mode.hashCode()
            result = 31 * result + router.hashCode()
            result = 31 * result + (validPlaces?.contentHashCode() ?: 0)
            result = 31 * result + (targetPlace?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Define mode of RouterTransaction to dispatch
     */
    sealed class TransactionMode {
        object Push : TransactionMode()
        object PopCurrent : TransactionMode()
        /**
         * Pops back to the controller tagged with this place.
         */
        data class PopTo(
                val place: String,
                val changeHandler: ControllerChangeHandler? = null
        ) : TransactionMode()
        data class PopToRoot(
                val changeHandler: ControllerChangeHandler? = null
        ) : TransactionMode()
        object ReplaceRoot : TransactionMode()
        object ReplaceCurrent : TransactionMode()
        /**
         * Replaces the router's entire backstack with the given transactions.
         */
        data class Deeplink(
                val backstack: List<RouterTransaction>,
                val changeHandler: ControllerChangeHandler? = null
        ) : TransactionMode()
    }

    /**
     * Define which router to use for [navigate] RouterTransaction dispatching
     */
    sealed class TransactionRouter {
        object Root : TransactionRouter()
        object Parent : TransactionRouter()
        object Current : TransactionRouter()
        /**
         * The container id is resolved within the connected controller's view.
         */
        data class Child(
                val childRouterContainerId: Int,
                val childRouterTag: String? = null
        ) : TransactionRouter()
    }

}
