// Stand-in for the platform's message identifiers.
package com.torrazo.entityinterfaces.message;

public enum EMessageID {
   Generic, GenerationRelated
}
