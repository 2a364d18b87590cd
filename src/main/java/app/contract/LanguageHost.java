package app.contract;

import app.di.DependencyScope;

/**
 * Implemented by classes that hold a {@link DependencyScope}.
 */
public interface LanguageHost {

    DependencyScope getHolder();
}
