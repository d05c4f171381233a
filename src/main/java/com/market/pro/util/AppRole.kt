/*
 * Maps employee role strings to an enum that carries a display label, a role color and per-screen
 * visibility flags. Callers turn a stored role string into a value with fromRaw, then read the
 * can* properties to decide which screens to show. UNKNOWN is in none of the role sets, so it sees
 * only orders.
 */
package com.market.pro.util

/**
 * Роли сотрудников.
 */
enum class AppRole(val raw: String) {
    OWNER("owner"),
    ADMIN("admin"),
    MANAGER("manager"),
    CASHIER("cashier"),
    STOREKEEPER("storekeeper"),
    CONSULTANT("consultant"),
    ACCOUNTANT("accountant"),
    /** Неизвестная/пустая роль. */
    UNKNOWN("");

    val displayName: String get() = when (this) {
        OWNER -> "Владелец"
        ADMIN -> "Администратор"
        MANAGER -> "Менеджер"
        CASHIER -> "Кассир"
        STOREKEEPER -> "Зав. склад"
        CONSULTANT -> "Консультант"
        ACCOUNTANT -> "Бухгалтер"
        UNKNOWN -> "Пользователь"
    }

    /** Цвет роли в HEX без `#`. */
    val colorHex: String get() = when (this) {
        OWNER -> "7C3AED"
        ADMIN -> "2563EB"
        MANAGER -> "16A34A"
        CASHIER -> "EA580C"
        STOREKEEPER -> "0891B2"
        CONSULTANT -> "CA8A04"
        ACCOUNTANT -> "B45309"
        UNKNOWN -> "64748B"
    }

    /**
     * Each flag builds a new set on every read and checks membership. Dashboard through expenses
     * share the same four roles.
     */
    val canSeeDashboard: Boolean get() = this in setOf(OWNER, ADMIN, MANAGER, ACCOUNTANT)
    val canSeeAnalytics: Boolean get() = this in setOf(OWNER, ADMIN, MANAGER, ACCOUNTANT)
    val canSeeReports: Boolean get() = this in setOf(OWNER, ADMIN, MANAGER, ACCOUNTANT)
    val canSeeDebtors: Boolean get() = this in setOf(OWNER, ADMIN, MANAGER, ACCOUNTANT)
    val canSeeExpenses: Boolean get() = this in setOf(OWNER, ADMIN, MANAGER, ACCOUNTANT)

    /** Кассир тоже допущен; консультант и кладовщик — нет. */
    val canSeeSales: Boolean get() = this in setOf(OWNER, ADMIN, MANAGER, ACCOUNTANT, CASHIER)
    val canSeeReturns: Boolean get() = this in setOf(OWNER, ADMIN, MANAGER, ACCOUNTANT, CASHIER)

    /**
     * Storekeeper is added here, and cashier is left out.
     */
    val canSeeWarehouse: Boolean get() = this in setOf(OWNER, ADMIN, MANAGER, ACCOUNTANT, STOREKEEPER)

    /** Каталог доступен всем известным ролям. */
    val canSeeProducts: Boolean get() = this != UNKNOWN

    val canSeeEmployees: Boolean get() = this in setOf(OWNER, ADMIN)
    val canSeeSettings: Boolean get() = this in setOf(OWNER, ADMIN)
    /**
     * Unlike the other sets, accountant is excluded here and storekeeper included.
     */
    val canSeeSuppliers: Boolean get() = this in setOf(OWNER, ADMIN, MANAGER, STOREKEEPER)

    val canSeeNotes: Boolean get() = this != UNKNOWN

    /**
     * True for every role, including UNKNOWN.
     */
    val canSeeOrders: Boolean get() = true

    companion object {
        fun fromRaw(raw: String?): AppRole =
            entries.firstOrNull {
                // Input is trimmed and compared without case, so " Cashier " gives CASHIER. Null
                // matches nothing and falls back to UNKNOWN. Blank input trims to an empty string
                // and matches UNKNOWN's empty raw value.
                it.raw.equals(raw?.trim(), ignoreCase = true)
            } ?: UNKNOWN
    }
}
