// Stand-in for the platform's message levels.
package com.torrazo.entityinterfaces.message;

public enum EMessageLevel {
   Error, Warning, Info, Debug, Progress
}
