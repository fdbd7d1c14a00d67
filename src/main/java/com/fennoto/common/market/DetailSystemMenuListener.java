/*
 * Handles a pick from the system list dialog that DetailMenuListener builds. The pick's position
 * selects what opens: positions 0, 4, 5 and 6 start activities, while 1 to 3 show FlowDialog,
 * LoginTipDialog and HelpDialog. Any other position does nothing.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;

final class DetailSystemMenuListener implements DialogInterface.OnClickListener
{
  final DetailMenuListener owner;
  
  DetailSystemMenuListener(DetailMenuListener ownerX)
  {
    this.owner = ownerX;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    switch (which)
    {
      case 0:
        // The Intent is declared in case 0 and assigned again in cases 4 to 6, which Java allows
        // because all cases share one switch scope.
        Intent intent = new Intent();
        
        intent.setClass(owner.detailList, ParameterActivity.class);
        
        owner.detailList.startActivity(intent);
        
        break;
      case 1:
        new FlowDialog(owner.detailList).show();
        
        break;
      case 2:
        new LoginTipDialog(owner.detailList).show();
        
        break;
      case 3:
        new HelpDialog(owner.detailList).show();
        
        break;
      case 4:
        intent = new Intent();
        
        intent.setClass(owner.detailList, ServiceActivity.class);
        
        owner.detailList.startActivity(intent);
        
        break;
      case 5:
        intent = new Intent();
        
        intent.setClass(owner.detailList, DutyActivity.class);
        
        owner.detailList.startActivity(intent);
        
        break;
      case 6:
        intent = new Intent();
        
        intent.setClass(owner.detailList, TradeTelActivity.class);
        // Only this launch adds REORDER_TO_FRONT, which brings a TradeTelActivity already in the
        // task forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        
        owner.detailList.startActivity(intent);
        
        break;
    }
  }
}
