package com.syviria.drawonsand;

/** Автоматически сгенерированный класс конфигурации сборки.
 * Предупреждение: этот класс генерируется окружением сборки и не должен быть изменен.
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
