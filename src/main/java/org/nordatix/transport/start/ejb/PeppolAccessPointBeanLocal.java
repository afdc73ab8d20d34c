/*
 * Local business interface of the access point bean; callers in the same application reach create
 * through it, under the bean's REQUIRES_NEW transaction.
 */
package org.nordatix.transport.start.ejb;

import javax.ejb.Local;

import org.nordatix.transport.smp.MetadataLookupException;
import org.nordatix.transport.soapheader.MessageMetaData;
import org.nordatix.transport.start.server.exception.PingMessageException;
import org.nordatix.transport.start.server.exception.RecipientUnreachableException;
import org.w3._2009._02.ws_tra.Create;
import org.w3._2009._02.ws_tra.CreateResponse;

@Local
public interface PeppolAccessPointBeanLocal {

  /**
   * Because this also declares Exception, callers must handle any failure type.
   */
  public CreateResponse create(MessageMetaData mmd, Create body, String soapAction) throws PingMessageException, RecipientUnreachableException, MetadataLookupException, Exception;

  
}
