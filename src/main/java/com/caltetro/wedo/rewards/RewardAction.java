package com.caltetro.wedo.rewards;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Work passed to RewardKeyStorage.runWithFileLock; each caller casts the result to the type it
 * expects.
 */
public interface RewardAction {
  Object run() throws IOException, GeneralSecurityException;
}
