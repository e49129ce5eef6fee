// Stand-in for the platform's link to a running synthesis (unused by the launcher; always null there).
package com.torrazo.entityinterfaces.moduleext;

public interface IQuartusSynthLink {
}
