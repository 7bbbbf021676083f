/*
 * Models a session lifecycle in which sessions form a tree. A session created with a root
 * registers as the root's child, reads its config from the top of the chain, and counts as active
 * only while every ancestor is active. A state change notifies listeners with the old and new
 * state, then pushes the new state to children, which accept it only under the rules in
 * onParentStateChanged. Reaching STOPPED or EXPIRED disposes the session: it clears its listeners
 * and children and detaches from its root. A reentrant lock guards both lists.
 */
package com.npaw.shared.core.sessions

import com.npaw.shared.core.nqs.Config
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

abstract class Session(config: Config, private val rootSession: Session?) {

    sealed class State {
        object INIT : State()
        object READY : State()
        object STOPPED : State()
        object EXPIRED : State()
        object WILL_STOP : State()
    }

    /**
     * Only read when there is no root session, because getConfig defers to the root.
     */
    private var config = config
    private var currentState: State = State.INIT
    private val listeners = mutableListOf<(State, State) -> Unit>()
    private val childSessions = mutableListOf<Session>()

    private val lock = ReentrantLock()

    private fun propagateStateToChildren(newState: State) {

        lock.withLock {
            childSessions.toList().forEach { child ->
                child.onParentStateChanged(newState)
            }
        }
    }

    open fun getConfig(): Config {
        return rootSession?.getConfig() ?: config
    }

    protected open fun setConfig(config: Config) {
        this.config = config
    }

    protected open fun getCurrentState(): State {
        return currentState
    }

    fun addChildSession(child: Session) {

        lock.withLock {
            childSessions.add(child)
            // Pushes the current state to every child, not just the new one. Existing children
            // apply the same acceptance rules.
            propagateStateToChildren(getState()) // Update the new child
        }
    }

    fun getChildSessions(): List<Session> {

        lock.withLock {
            return childSessions.toList()
        }
    }

    protected open fun onParentStateChanged(newState: State) {
        // INIT and READY are taken only by a child still in INIT, while ending states always pass.
        // For example, a READY child becomes WILL_STOP when its parent turns WILL_STOP, but it
        // stays READY if the parent turns READY.
        val shouldUpdateState = when (newState) {
            State.INIT -> getCurrentState() == State.INIT
            State.EXPIRED, State.STOPPED, State.WILL_STOP -> true
            State.READY -> getCurrentState() == State.INIT
        }

        // A STOPPED or EXPIRED child is final and its parent never changes it.
        if (getCurrentState() != State.EXPIRED && getCurrentState() != State.STOPPED && shouldUpdateState) {
            updateState(newState)
        }
    }

    fun updateState(newState: State) {
        val currentState = getCurrentState()
        // Equal states are skipped, so listeners and children see only real transitions.
        if (currentState == newState) return

        setCurrentState(newState)
    }

    protected open fun setCurrentState(value: State) {
        val oldValue = getCurrentState()
        // The field is written before the lock is taken. Listeners then run under the lock over a
        // copy of the list, so callbacks can add or remove listeners without disturbing the loop.
        currentState = value

        lock.withLock {
            listeners.toList().forEach { callback ->
                callback(oldValue, value)
            }
            propagateStateToChildren(value)

            if (value == State.EXPIRED || value == State.STOPPED) {
                // Children have already received the final state before disposal clears them.
                disposed()
            }
        }
    }

    fun addStateListener(listener: (State, State) -> Unit) {
        lock.withLock {
            listeners.add(listener)
        }
    }

    fun removeStateListener(listener: (State, State) -> Unit) {
        lock.withLock {
            listeners.remove(listener)
        }
    }

    open fun isActive(): Boolean {
        val currentState = getState()
        return  (currentState == State.READY || currentState == State.WILL_STOP)
                &&  (rootSession?.isActive() ?: true)
    }

    open fun getRoot(): String {
        return rootSession?.getRoot() ?: getValue()
    }

    fun areAllChildrenDone(): Boolean {

        var allChildrenDone = true

        // Returns true when there are no children. return@forEach only skips to the next child;
        // once a child is found unfinished, the result stays false.
        lock.withLock {
            if (childSessions.isNotEmpty()) {
                childSessions.forEach {
                    if (it.getState() != State.STOPPED && it.getState() != State.EXPIRED) {
                        allChildrenDone = false
                        return@forEach
                    }
                }
            }
            return allChildrenDone
        }
    }

    open fun getState(): State {
        return getCurrentState()
    }

    open fun isExpired(): Boolean {
        // Without a root, the elvis returns false from the method directly. With one, the session
        // is expired if it or any ancestor is.
        return getState() == State.EXPIRED || (rootSession?.isExpired() ?: return false)
    }

    open fun getValue(): String {
        // Reads the token from the root-most config through getConfig, and returns an empty string
        // when the token is null.
        return getConfig().token ?: ""
    }

    open fun onRequestSent() {
        rootSession?.onRequestSent()
    }

    open fun init() {
        rootSession?.init()
    }

    fun disposed() {
        lock.withLock {
            listeners.clear()
            childSessions.clear()

            // Detaching from the root means the root's areAllChildrenDone and its state
            // propagation no longer reach this session.
            rootSession?.removeChildSession(this)
        }
    }

    fun removeChildSession(child: Session) {
        lock.withLock {
            childSessions.remove(child)
        }
    }

    protected fun getRootSession(): Session? {
        return rootSession
    }

    init {
        // Runs after the fields above are initialised. addChildSession immediately calls this
        // session's onParentStateChanged with the root's state, while construction is still under
        // way.
        rootSession?.addChildSession(this) // Add self to root's children
    }
}
