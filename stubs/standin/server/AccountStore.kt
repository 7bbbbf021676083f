/*
 * Stand-in for the app's REST server (the consumer service, whose real server can't be had):
 * the accounts, their profiles and the auth tokens it has issued, kept in memory.
 */
package standin.server

import java.security.SecureRandom
import java.security.spec.KeySpec
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Accounts by email (compared without case), each with a salted PBKDF2 password hash and its
 * consumer profiles; access tokens ("aat") that expire, and refresh tokens ("aft") that are
 * replaced on every refresh. All methods are synchronized: the server answers on several threads.
 */
class AccountStore(private val accessTokenLifetimeSeconds: Long) {

    class Profile(
        val id: String,
        var firstName: String,
        var lastName: String,
        var yearOfBirth: Int,
        var gender: String,
        var contentRestriction: String,
        var iconId: String,
        var newsletterSubscription: Boolean,
        val accountOwner: Boolean
    ) {
        /** The show ids favourited while signing up, and when the sign-up onboarding began. */
        val favouriteShows = LinkedHashSet<String>()
        var onboardingOccurred: String? = null

        /** A profile without content restriction is an adult's; any restriction makes it a child's. */
        val profileType: String
            get() = if (contentRestriction == "none") "adult" else "child"
    }

    class Account(
        val id: String,
        val email: String,
        val salt: ByteArray,
        val passwordHash: ByteArray,
        var expired: Boolean
    ) {
        /**
         * An account registered here must confirm its email: until then it may log in for the
         * grace period after registering, then it counts as expired. Seeded accounts are confirmed.
         */
        var emailConfirmed = true
        var registeredAtMillis = 0L
        var confirmationEmailsSent = 0
        val profiles = ArrayList<Profile>()
        val pushEndpoints = ArrayList<Map<String, Any?>>()
        var passwordResetRequests = 0
        /** The slugs of the shows on the account's My List, in the order added. */
        val favouriteShows = LinkedHashSet<String>()
    }

    class Tokens(val accessToken: String, val refreshToken: String, val expiresInSeconds: Long)

    private class AccessGrant(val account: Account, val expiresAtMillis: Long)

    private val random = SecureRandom()
    private val accounts = LinkedHashMap<String, Account>()
    private val accessTokens = HashMap<String, AccessGrant>()
    private val refreshTokens = HashMap<String, Account>()
    private var nextId = 1

    @Synchronized
    fun find(email: String): Account? = accounts[email.trim().lowercase()]

    /**
     * Adds an account with the given password. Fails when the email is already taken.
     */
    @Synchronized
    fun add(email: String, password: String, expired: Boolean = false): Account {
        val key = email.trim().lowercase()
        require(key.isNotEmpty() && password.isNotEmpty()) { "email and password must not be empty" }
        require(!accounts.containsKey(key)) { "an account for $email exists" }
        val salt = ByteArray(16).also { random.nextBytes(it) }
        val account = Account("account-${nextId++}", email.trim(), salt, hash(password, salt), expired)
        accounts[key] = account
        return account
    }

    /**
     * The account when the password is right; null for an unknown email or a wrong password.
     */
    @Synchronized
    fun authenticate(email: String, password: String): Account? {
        val account = find(email) ?: return null
        return if (hash(password, account.salt).contentEquals(account.passwordHash)) account else null
    }

    /** Marks the account's email as confirmed (what the link in the confirmation email does). */
    @Synchronized
    fun confirmEmail(email: String): Boolean {
        val account = find(email) ?: return false
        account.emailConfirmed = true
        return true
    }

    /** Expired by its seed, or unconfirmed once [graceMillis] have passed since it registered. */
    @Synchronized
    fun isExpired(account: Account, graceMillis: Long): Boolean =
        account.expired || (!account.emailConfirmed && System.currentTimeMillis() - account.registeredAtMillis >= graceMillis)

    @Synchronized
    fun issueTokens(account: Account): Tokens {
        val access = newToken()
        val refresh = newToken()
        accessTokens[access] = AccessGrant(account, System.currentTimeMillis() + accessTokenLifetimeSeconds * 1000)
        refreshTokens[refresh] = account
        return Tokens(access, refresh, accessTokenLifetimeSeconds)
    }

    /**
     * The account of a live access token; null when unknown or expired.
     */
    @Synchronized
    fun accountForAccessToken(token: String): Account? {
        val grant = accessTokens[token] ?: return null
        if (System.currentTimeMillis() >= grant.expiresAtMillis) {
            accessTokens.remove(token)
            return null
        }
        return grant.account
    }

    /**
     * Trades a refresh token for new tokens; the old refresh token stops working. Null when the
     * token is unknown.
     */
    @Synchronized
    fun refresh(refreshToken: String): Tokens? {
        val account = refreshTokens.remove(refreshToken) ?: return null
        return issueTokens(account)
    }

    @Synchronized
    fun addProfile(
        account: Account, firstName: String, lastName: String, yearOfBirth: Int, gender: String,
        contentRestriction: String, iconId: String, newsletterSubscription: Boolean
    ): Profile {
        val profile = Profile(
            "profile-${nextId++}", firstName, lastName, yearOfBirth, gender, contentRestriction, iconId,
            newsletterSubscription, accountOwner = account.profiles.isEmpty()
        )
        account.profiles.add(profile)
        return profile
    }

    /**
     * Deletes the account, its profiles and every token issued for it; its email is free again.
     */
    @Synchronized
    fun remove(account: Account) {
        accounts.remove(account.email.lowercase())
        accessTokens.values.removeIf { it.account === account }
        refreshTokens.values.removeIf { it === account }
    }

    @Synchronized
    fun removeProfile(account: Account, profile: Profile) {
        account.profiles.remove(profile)
    }

    /**
     * Runs a change to an account's data under the store's lock.
     */
    @Synchronized
    fun <T> update(block: () -> T): T = block()

    private fun newToken(): String {
        val bytes = ByteArray(24)
        random.nextBytes(bytes)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    private fun hash(password: String, salt: ByteArray): ByteArray {
        val spec: KeySpec = PBEKeySpec(password.toCharArray(), salt, 10_000, 256)
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
    }
}
